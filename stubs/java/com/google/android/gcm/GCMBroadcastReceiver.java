package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library class of the same name (served by no registry): the
 * receiver that the app declares for the push service's broadcasts, REGISTRATION and RECEIVE. It
 * hands each one on to the app's push service (see GCMRegistrar.pushService).
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setComponent(GCMRegistrar.pushService(context.getPackageName()));
		// Unlike the library, no wake lock is held while the service starts.
		context.startService(service);
	}
}
