package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Stand-in for the GCM client library class of the same name (served by no registry). The push
 * service of the device is the stand-in GCMRegistrationService; the registration id is kept in
 * the shared preferences "com.google.android.gcm". The app's push service is, by convention, the
 * service "GCMIntentService" in the app's package, a GCMBaseIntentService.
 */
public final class GCMRegistrar {
	static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
	static final String ACTION_UNREGISTER = "com.google.android.c2dm.intent.UNREGISTER";
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_APP = "app";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * @throws IllegalStateException if no service on the device answers the REGISTER intent.
	 */
	public static void checkDevice(Context context) {
		// This stub only asks whether some service answers REGISTER; the library instead throws
		// UnsupportedOperationException when the SDK is below 8 or the Google services framework
		// package is not installed.
		if (context.getPackageManager().queryIntentServices(new Intent(ACTION_REGISTER), 0).isEmpty()) {
			throw new IllegalStateException("no service answers " + ACTION_REGISTER);
		}
	}

	/**
	 * @throws IllegalStateException if the manifest declares no push service for the app.
	 */
	public static void checkManifest(Context context) {
		// Only the service is checked here; the library also checks the permissions and the
		// broadcast receiver.
		ComponentName service = pushService(context.getPackageName());
		try {
			context.getPackageManager().getServiceInfo(service, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("the manifest does not declare " + service.getClassName());
		}
	}

	/**
	 * @return the registration id, or "" when the app is not registered.
	 */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Asks the push service to drop the registration; its answer reaches the app's push service.
	 */
	public static void unregister(Context context) {
		Intent intent = new Intent(ACTION_UNREGISTER);
		intent.setClass(context, GCMRegistrationService.class);
		intent.putExtra(EXTRA_APP, PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		context.startService(intent);
	}

	static void setRegistrationId(Context context, String registrationId) {
		preferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
	}

	static ComponentName pushService(String packageName) {
		return new ComponentName(packageName, packageName + ".GCMIntentService");
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
