/*
 * Cancels the pending alarm for the immediate notification when the user dismisses that
 * notification. NotificationReceiver sets this receiver's action and request code as the
 * notification's delete intent.
 */
package com.calteren.wamiAPP.notifications.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calteren.wamiAPP.log.Log;

public class DismissNotificationReceiver extends BroadcastReceiver {

	public static String NOTIFICATION_ACTION = "com.calteren.intent.DISMISS_NOTIFICATION";
	public static int REQUEST_CODE = 987;
	private static final String TAG = "DismissNotificationReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG,"dismiss notification "+intent.getAction());
		if(NOTIFICATION_ACTION.equals(intent.getAction())){
			Log.e(TAG,"dismiss notification");
			// A new instance is enough because cancelAlarm uses only the context it is given, not
			// instance state.
			NotificationReceiver receiver = new NotificationReceiver();
			receiver.cancelAlarm(context);
		}
	}

}
