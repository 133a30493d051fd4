package com.calteren.wamiAPP.notifications.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.calteren.wamiAPP.OfflineFinalPageActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.location.LocationFinder;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.notifications.LocalizedNotificationManager;
import com.calteren.wamiAPP.utils.DistancePreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Classe che rappresenta il ricevitore per le notifiche
 * @see BroadcastReceiver
 * @see WakefulBroadcastReceiver
 *
 */
public class NotificationReceiver extends WakefulBroadcastReceiver {

	/**
	 * 2 * 60 * 1000 = 120000 ms, the delay added to elapsedRealtime() when the immediate alarm is
	 * scheduled.
	 */
	private static final int MIN3 = 2 * 60 * 1000;
	/**
	 * Fixed id, so each new notification replaces the one already shown.
	 */
	private static final int ID = 90328407;
	public static final String NOTIFICATION_TYPE = "n_type";
	private static final String TAG = "NotificationReceiver";
	private static final String ITEMCHILDREN = "itemchildren";
	private static final String MESSAGE = "m";
	private Context context;
	public static final int IMMEDIATE_NOTIFICATION_DATE_ID = 123;

	/**
	 * Costruisce e mostra la notifica in base al tipo ricevuto
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent i = null;
		// A missing extra gives -1, which matches no case, so no notification is posted.
		int type = intent.getIntExtra(NOTIFICATION_TYPE, -1);
		Log.e(TAG,"id della notifica ############# "+intent.getIntExtra(ITEMCHILDREN, -1)+" tipo: "+type);

		// Only IMMEDIATE_NOTIFICATION_DATE_ID builds a target intent. Any other type leaves i
		// null, and nothing is shown.
		switch(type) {
		// Notifica a 3 minuti
		case IMMEDIATE_NOTIFICATION_DATE_ID:
			Log.e(TAG,"notifica 3 min");
			i = new Intent(context, OfflineFinalPageActivity.class);
			i.putExtra("itemChildren", (Parcelable) intent.getParcelableExtra(ITEMCHILDREN));
			i.putExtra("n_from", true); //TODO cambiare con costanti che identificano il tipo di notifica da cui si arriva
			break;
		}
		if(i!=null){
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i,PendingIntent.FLAG_ONE_SHOT);

			Intent broadcastIntent = new Intent(context, DismissNotificationReceiver.class);

			broadcastIntent.setAction(DismissNotificationReceiver.NOTIFICATION_ACTION);
			// Fires DismissNotificationReceiver when the user swipes the notification away.
			PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, DismissNotificationReceiver.REQUEST_CODE , broadcastIntent, 0);


			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.icon_small)
					.setContentTitle(context.getResources().getString(R.string.app_name))
					.setContentIntent(pendingIntent)
					.setDeleteIntent(deletePendingIntent)
					.setContentText(intent.getStringExtra(MESSAGE));

			Notification notification = mBuilder.build();
			// Removes the notification once it is tapped.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			mNotificationManager.notify(ID, notification);
		}
	}

	/**
	 * Imposta la notifica imminente
	 * @param context Contesto da cui viene richiamata la feature delle notifiche
	 * @param root_type Tipo dell'item di riferimento per la creazione di una notifica
	 * @param itemchildID ID dell'itemchildren di riferimento per la creazione di una notifica
	 */
	public void setAlarm(Context context, String root_type, int itemchildID) {
		// The context field must be set first, because the private helpers read it rather than
		// taking a parameter.
		this.context = context;
		setImmediateNotification(itemchildID);
	}

	/**
	 * Annulla l'allarme delle notifiche
	 * @param context Contesto da cui viene richiamata la feature delle notifiche
	 */
	public void cancelAlarm(Context context) {
		Intent intent = new Intent(context, NotificationReceiver.class);
		// Cancels the alarm of setImmediateNotification: same request code and an equivalent intent
		// for this class. Extras are not compared.
		PendingIntent sender = PendingIntent.getBroadcast(context, IMMEDIATE_NOTIFICATION_DATE_ID, intent, 0);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}

	/**
	 * Definisce la notifica imminente che viene mandata all'utente
	 * @param itemchildID ID dell'itemchildren di riferimento per la creazione di una notifica
	 */
	private void setImmediateNotification(int itemchildID) {

		Log.e(TAG,"è da settare? "+isImmediateNotificationToSet());
		if(isImmediateNotificationToSet()){

			Log.e(TAG,"setto la notifica di 3 min");

			// Saved under the same "3mnd" key that isImmediateNotificationToSet compares with
			// getFormattedDate().
			LocalizedNotificationManager.setNotificationDate(context, "3mnd");

			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent(context, NotificationReceiver.class);

			ItemChildren itemChildren = ItemChildren.getItemChildren(context, itemchildID);
			String message = createPreciseMessage(itemChildren);

			i.putExtra(ITEMCHILDREN, itemChildren);
			i.putExtra(MESSAGE, message);
			i.putExtra(NOTIFICATION_TYPE, IMMEDIATE_NOTIFICATION_DATE_ID);
			// Request code 123 keys this PendingIntent. An existing matching PendingIntent (cancelAlarm
			// makes one) is reused, with the extras of this leaf.
			PendingIntent pi = PendingIntent.getBroadcast(context, IMMEDIATE_NOTIFICATION_DATE_ID, i, PendingIntent.FLAG_UPDATE_CURRENT);
			// Elapsed time since boot ignores wall-clock changes, and the WAKEUP type wakes the
			// device to deliver it.
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + MIN3, pi);
		}
	}

	/**
	 * Imposta la notifica al verificarsi di un tipo e data specifici
	 * @param context Contesto da cui viene richiamata la feature delle notifiche
	 * @param message Messaggio della notifica
	 * @param triggerAtMillis Millisecondi dopo cui verificarsi la notifica
	 * @param root_id ID del root da cui proviene la notifica
	 * @param notification_id ID della notifica
	 */
	public void setNotification(Context context, String message, long triggerAtMillis, int root_id, int notification_id){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, NotificationReceiver.class);

		i.putExtra(MESSAGE, message);
		// notification_id is both the type extra and the request code. Only
		// IMMEDIATE_NOTIFICATION_DATE_ID makes onReceive post anything.
		i.putExtra(NOTIFICATION_TYPE,notification_id);

		PendingIntent pi = PendingIntent.getBroadcast(context, notification_id, i, 0);
		// triggerAtMillis is a delay from now, not an absolute time; 60000 fires one minute later.
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + triggerAtMillis, pi);
	}

	/**
	 * Imposta la notifica
	 * @param context Contesto da cui viene richiamata la feature delle notifiche
	 * @param message Messaggio della notifica
	 * @param triggerAtMillis Millisecondi dopo cui verificarsi la notifica
	 * @param notification_id ID della notifica
	 */
	public void setNotification(Context context, String message, long triggerAtMillis, int notification_id){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, NotificationReceiver.class);

		i.putExtra(MESSAGE, message);
		i.putExtra(NOTIFICATION_TYPE,notification_id);

		PendingIntent pi = PendingIntent.getBroadcast(context, notification_id, i, 0);
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + triggerAtMillis, pi);
	}


	/**
	 * Definisce il messaggio di notifica
	 * @param itemChildrenItem Child di riferimento
	 * @return Ritorna il messaggio della notifica di allerta
	 */
	private String createPreciseMessage(ItemChildren itemChildrenItem) {
		ItemChildren root= ItemChildren.getItemChildren(context, itemChildrenItem.getRootId());
		// The distance is computed from the current location only when the item lacks one.
		if(!itemChildrenItem.hasDistance()){
			LocationFinder locationfinder = new LocationFinder(context);
			Location userLocation= locationfinder.getLocation();
			itemChildrenItem.setDistance(userLocation.distanceTo(itemChildrenItem.getLocation()));
		}
		
		String distance = DistancePreferencesUtils.getPreferredDistanceString(context, itemChildrenItem.getDistance());
		
		// A null distance becomes empty so the message still builds.
		if (distance==null)
			distance="";

		// Message order: root-type text, item title, is_at, distance, from_you.
		String message = new StringBuilder(context.getResources().getString(LocalizedNotificationManager.getResourceByRootType(root.getSubtitle(), false)))
				.append(new StringBuilder().append(itemChildrenItem.getTitle()).append(context.getResources().getString(R.string.is_at)).toString())
				.append(distance).append(context.getResources().getString(R.string.from_you)).toString();

		return message;
	}


	/**
	 * Verifica se la notifica imminente deve essere mostrata
	 * Restituisce TRUE se devo mandare la notifica imminente
	 */
	private boolean isImmediateNotificationToSet() {
		Log.e(TAG,LocalizedNotificationManager.getFormattedDate()+"=="+LocalizedNotificationManager.getNotificationDate(context, "3mnd"));
		boolean toSet;
		LocationFinder locationfinder = new LocationFinder(context);
		Location userLocation= locationfinder.getLastBestLocation(false);

		toSet=true;
		// Limits the immediate notification to once per day: if the stored date equals today's,
		// nothing is scheduled.
		if(LocalizedNotificationManager.getFormattedDate().equals(LocalizedNotificationManager.getNotificationDate(context, "3mnd"))){
			toSet=false;
		}

		// No known location, or a location outside the app area, also blocks scheduling.
		if(userLocation==null){
			Log.e(TAG,"userLocation null");
			toSet=false;
		}
		else if(!LocationFinder.isInAppArea(context, userLocation)){
			toSet=false;

		}


		return toSet;

	}


	/**
	 * Converte la data di ieri nel formato utilizzato per la gestione delle notifiche
	 * @return Ritorna la data in formato utilizzato per la gestione delle notifiche
	 */
	public static String getYesterdayFormattedDate(){
		// 1000 * 60 * 60 * 24 = 86400000 ms, well within int range. The result is formatted as
		// year-month-day.
		Date cDate = new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24);
		String fDate = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault()).format(cDate);
		return fDate;
	}

	/**
	 * Converte la data nel formato utilizzato per la gestione di ritorno una settimana indietro
	 * @return Ritorna la data in formato utilizzato
	 */
	public static String getLastWeekFormattedDate(){
		// 86400000 * 7 = 604800000 ms, still below Integer.MAX_VALUE, so the int product does not
		// overflow.
		Date cDate = new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 7);
		String fDate = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault()).format(cDate);
		return fDate;
	}

}
