package com.calteren.wamiAPP.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.calteren.wamiAPP.NewsActivity;
import com.calteren.wamiAPP.log.Log;

import settings.General;

/**
 * This class receive any push notification event and do action according to
 * the actual GCM event. It is usually instantiate by the GCMBroadcastReceiver class spontaneously.
 * In case of TapOnNotification events this class takes PushNotification content from the intent extra
 * and redirect to NewsActivity. In case of Registration events or UnRegistration events call back the
 * onPushNotificationRegistrationEventListener to trigger the event.
 */
public abstract class GCMIntentService extends GCMBaseIntentService {

    /* Field of GCM bundle */
    private static final String GCM_FIELD_LINK = "link";
    private static final String GCM_FIELD_ALERT = "alert";
    private static final String GCM_FIELD_BADGE = "badge";
    private static final String GCM_FIELD_GROUP_ID = "group_id";
    private static final String GCM_FIELD_SOUND = "sound";
    public final static String RETRY_INTENT = "package com.calteren.wamiAPP.notifications.intent.RETRY";
    private static final String TAG = "GCMIntentService";
    /**
     * Shared by every instance of the service. The system creates services through the no-argument
     * constructor, so a listener passed to the other constructor stays in effect for later
     * instances.
     */
    private static OnPushNotificationRegistrationEvent onPushNotificationRegistrationEventListener;

    /**
     * Replaces any listener registered earlier, for all instances.
     */
    public GCMIntentService(OnPushNotificationRegistrationEvent onPushNotificationRegistrationEventListener) {
        this();
        GCMIntentService.onPushNotificationRegistrationEventListener = onPushNotificationRegistrationEventListener;
    }

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    public static OnPushNotificationRegistrationEvent getOnPushNotificationRegistrationEventListener() {
        return onPushNotificationRegistrationEventListener;
    }

    public static void setOnPushNotificationRegistrationEventListener(OnPushNotificationRegistrationEvent onPushNotificationRegistrationEventListener) {
        GCMIntentService.onPushNotificationRegistrationEventListener = onPushNotificationRegistrationEventListener;
    }

    /**
     * This method handle and decode the intent extra that contains data of PushNotification.
     * Any NullPointerException raised while building the notification is ignored.
     *
     * @param intent the intent sent by the OS
     * @see GCMIntentService#onMessage(android.content.Context, android.content.Intent)
     */
    private void handleMessage(Intent intent) {
        Log.d(TAG, "handleMessage");
        // A field stays null when its key is missing from the extras. Only link and alert are used
        // to build the notification.
        PushNotification pn = new PushNotification();
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                try {
                    //se il nodo < link > è esistente nel JSON nel bundle è presente la chiave "link"
                    pn.link = b.getString(GCM_FIELD_LINK);
                    //se il nodo < alert > è esistente nel JSON nel bundle è presente la chiave "alert"
                    pn.alert = b.getString(GCM_FIELD_ALERT);
                    //se il nodo < badge > è esistente nel JSON nel bundle è presente la chiave "badge"
                    pn.badge = b.getString(GCM_FIELD_BADGE);
                    //se il nodo < group_id > è esistente nel JSON nel bundle è presente la chiave "group_id"
                    pn.group_id = b.getString(GCM_FIELD_GROUP_ID);
                    //se il nodo < sound > è esistente nel JSON nel bundle è presente la chiave "sound"
                    pn.sound = b.getString(GCM_FIELD_SOUND);
                    Log.i(TAG, pn.toString());
                    generateNotification(getBaseContext(), pn);
                } catch (NullPointerException npe) {
                }
            }
        } else {
            Log.i(TAG, "PushNotification vuota o malformata");
        }

    }

    /**
     * This method generate a real Notification object and put into the in the Notification Manager,
     * this Object is associated to a PendingIntent object that describe what NewsActivity make in
     * case of user will tap on notification
     *
     * @param context the application context
     * @param pn      the push notification object data
     * @see GCMIntentService#handleMessage(Intent)
     */
    protected void generateNotification(Context context, PushNotification pn) {
        // Runs first so the subclass constants are set before the icon getters below read them.
        setGeneral(); //Inizializziamo le costanti
        int icon = getSmallIconNotification();
        Integer bigIcon = getLargeIconNotification();
        long when = System.currentTimeMillis();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // The title is the application label, looked up as a string resource.
        String title = context.getString(stringId);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        //intent too NewsActivity with direct link
        Intent notificationIntent = new Intent(context, NewsActivity.class);
        // NewsActivity gets the link under "news_row" and the alert text under "title".
        notificationIntent.putExtra("news_row", pn.link);
        //put the pn alert into intent extra
        notificationIntent.putExtra("title", pn.alert);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //evita di aprire due NewsActivity
        // The request code comes from the clock, so each notification gets its own PendingIntent
        // with its own extras instead of reusing an earlier one. FLAG_ONE_SHOT lets it fire only
        // once.
        PendingIntent pi = PendingIntent.getActivity(context, (int) when, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        // The light blinks red, 500 ms on and 500 ms off. The alert text also fills the expanded
        // big-text view.
        builder.setSmallIcon(icon).setContentTitle(title).setContentText(pn.alert)
                .setTicker(title).setLights(Color.RED, 500, 500)
                .setContentIntent(pi).setStyle(new NotificationCompat.BigTextStyle().bigText(pn.alert));
        if (bigIcon != null) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), bigIcon));
        }
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        //AUTO CANCEL DELLA NOTIFICA AL TAP
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // This uses the same truncated clock value as the request code, so each push adds a new
        // notification instead of replacing the last one. For example, 1,700,000,000,123 ms keeps
        // only its low 32 bits and gives -807,049,093, so ids may be negative.
        notificationManager.notify((int) when, notification);
    }

    /**
     * This method check if the registration Id is stored by GCMRegistrar or a new
     * registration is required.
     *
     * @param context
     * @return a boolean true if a new registration is required false otherwise
     */
    public static boolean isPushNotificationRegistrationNeeded(Context context) {

        final String regId = GCMRegistrar.getRegistrationId(context);
        // A null id and an empty id both count as unregistered.
        return regId == null || regId.length() == 0;

    }

    /**
     * This method get icon from subclass
     *
     * @return the id of R.drawable.file
     */
    protected abstract int getSmallIconNotification();

    /**
     * This method get icon from subclass
     *
     * @return the id of R.drawable.file
     */
    protected abstract int getLargeIconNotification();

    /**
     * This method instantiate GENERAL fields the subclass
     */
    protected abstract void setGeneral();


    @Override
    protected void onError(Context arg0, String errorId) {
        // The GCM error id goes to the listener only if one is set; otherwise it is just logged.
        Log.d(TAG, "onError " + errorId);
        //NOTIFICA PER L'UTENTE
        if (onPushNotificationRegistrationEventListener != null) onPushNotificationRegistrationEventListener.onRegistrationFailure(errorId);
    }

    @Override
    protected void onMessage(Context arg0, Intent intent) {
        Log.d(TAG, "onMessage " + intent.getExtras().toString());
        handleMessage(intent);

    }

    @Override
    protected void onRegistered(Context arg0, String registrationId) {
        Log.d(TAG, "onRegistered " + registrationId);
        Context context = getApplicationContext();

        // The application object must be a General, because its settings name picks the
        // preferences file. commit writes synchronously, so the id is stored before the listener
        // hears of success.
        SharedPreferences settings = context.getSharedPreferences(
                ((General) getApplication()).getAppSettings(), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(GCMUtilities.PREFERENCES_REGISTRATION_ID, registrationId);
        editor.commit();

        if (onPushNotificationRegistrationEventListener != null) onPushNotificationRegistrationEventListener.onRegistrationSuccess();

    }

    @Override
    protected void onUnregistered(Context arg0, String registrationId) {
        Log.d(TAG, "onUnregistered " + registrationId);
        // The listener is told before the stored id is cleared. The key is then set to an empty
        // string rather than removed.
        if (onPushNotificationRegistrationEventListener != null) onPushNotificationRegistrationEventListener.onUnregistrationSuccess(registrationId);
        SharedPreferences settings = getApplicationContext().getSharedPreferences(
                ((General) getApplication()).getAppSettings(), 0);
        settings.edit().putString(GCMUtilities.PREFERENCES_REGISTRATION_ID, "").commit();
    }

    /**
     * A Java Bean representing a push notification carried by the GCM
     * communication. A PushNotification is composed of:
     * <ul>
     * <li>alert: The push notification text.</li>
     * <li>badge: The push notification icon on the application desktop.</li>
     * <li>sound: The sound to be played on receiving the push notification.</li>
     * <li>link: A specific field used by the application to perform custom actions (in example open internal links)</li>
     * <li>group_id: A specific field used by the application for group (of feed/webpages to be analyzed)</li>
     * </ul>
     *
     */
    private class PushNotification {
        /**
         * Each field is null when the message lacked its key.
         */
        public String link;
        public String group_id;
        public String alert;
        public String badge;
        public String sound;

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder();
            b.append("PUSHNOTIFICATION: [link: ").append(link).append(", ")
                    .append("group_id: ").append(group_id).append(", ")
                    .append("alert ").append(alert).append(", ")
                    .append("sound: ").append(sound).append(", ")
                    .append("badge ").append(badge).append("]");
            return b.toString();
        }
    }
}
