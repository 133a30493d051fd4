package com.calteren.wamiAPP.notifications;

import android.content.Intent;
import android.os.AsyncTask;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.calteren.wamiAPP.notifications.receiver.NotificationReceiver;

/**
 * This class is used as subclass for any activity that performs that need a notification after
 * no user interaction occur, when we call a new activity the second activity return
 * here after user interaction.
 */
public abstract class NotificationActivity extends SherlockFragmentActivity {

    private boolean isBackPressed = false;
    private boolean isAnotherActivityStarted = false;

    /**
     * This method will be performed into a non UI thread.
     * You should make here all network calls and local calculations
     */
    protected abstract void registerNotificationParams();

    @Override
    protected void onStart() {
        // Parameters are registered on a background thread on every start, so
        // registerNotificationParams must not touch views.
        asynkRegistration();
        // Back on top after another activity: leaving it again may set the alarm.
        isBackPressed = false;
        isAnotherActivityStarted = false;
        super.onStart();
    }

    /**
     * This method starts the before mentioned async processing with an AsyncTask
     */
    private void asynkRegistration() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                registerNotificationParams();
                return null;
            }
        };
        task.execute();
    }

    @Override
    protected void onPause() {
        // The reminder alarm is set only when the activity is left some way other than Back or a
        // startActivity call from it, for example by the Home button.
        if (!isBackPressed && !isAnotherActivityStarted)
            setNotification();
        super.onPause();
    }

    @Override
    public void startActivity(Intent intent) {
        isAnotherActivityStarted = true;
        super.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        isBackPressed = true;
        super.onBackPressed();
    }

    /**
     * This method only set the timer notification
     */
    private void setNotification() {
        NotificationReceiver nr = new NotificationReceiver();
        String root = LocalizedNotificationManager.getLastViewedCategory(this);
        int id = LocalizedNotificationManager.getNotificationLeaf(this);
        // Nothing is scheduled unless a category was saved and the leaf is non-zero.
        if (root != null && id != 0)
            nr.setAlarm(this, root, id);
    }

}
