package com.google.android.gcm;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the device's push service (Google services framework), which no registry serves.
 * It answers the REGISTER intent with a new registration id, and the UNREGISTER intent, by
 * sending a REGISTRATION intent to the push service of the app named by the "app" extra (a
 * PendingIntent the app made), or of this app without it.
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
		Intent registration = new Intent(GCMRegistrar.ACTION_REGISTRATION);
		registration.setComponent(GCMRegistrar.pushService(packageName));
		if (GCMRegistrar.ACTION_REGISTER.equals(intent.getAction())) {
			registration.putExtra(GCMRegistrar.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		} else if (GCMRegistrar.ACTION_UNREGISTER.equals(intent.getAction())) {
			registration.putExtra(GCMRegistrar.EXTRA_UNREGISTERED, packageName);
		} else {
			return;
		}
		startService(registration);
	}
}
