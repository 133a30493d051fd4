package com.google.android.gcm;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the device's push service (Google services framework), which no registry serves.
 * It answers the REGISTER intent with the app's registration id, a new one only when the app has
 * none (the ids are kept in its preferences "com.google.android.gcm.registrations" until the app
 * unregisters), and the UNREGISTER intent, by broadcasting REGISTRATION to the app named by the
 * "app" extra (a PendingIntent the app made), or to this app without it, in the app's category:
 * the app's GCMBroadcastReceiver takes it.
 */
public class GCMRegistrationService extends IntentService {

	public GCMRegistrationService() {
		super("GCMRegistrationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		PendingIntent app = intent.getParcelableExtra(GCMRegistrar.EXTRA_APP);
		String packageName = app != null ? app.getCreatorPackage() : null;
		if (packageName == null) {
			packageName = getPackageName();
		}
		SharedPreferences ids = getSharedPreferences("com.google.android.gcm.registrations", MODE_PRIVATE);
		Intent registration = new Intent(GCMRegistrar.ACTION_REGISTRATION);
		registration.setPackage(packageName);
		registration.addCategory(packageName);
		if (GCMRegistrar.ACTION_REGISTER.equals(intent.getAction())) {
			String id = ids.getString(packageName, null);
			if (id == null) {
				// The id is a random UUID made on the device; no GCM server issues it.
				id = UUID.randomUUID().toString();
				ids.edit().putString(packageName, id).commit();
			}
			registration.putExtra(GCMRegistrar.EXTRA_REGISTRATION_ID, id);
		} else if (GCMRegistrar.ACTION_UNREGISTER.equals(intent.getAction())) {
			ids.edit().remove(packageName).commit();
			registration.putExtra(GCMRegistrar.EXTRA_UNREGISTERED, packageName);
		} else {
			return;
		}
		sendBroadcast(registration);
	}
}
