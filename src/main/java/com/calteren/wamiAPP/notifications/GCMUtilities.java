package com.calteren.wamiAPP.notifications;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.calteren.wamiAPP.log.Log;

/**
 * This class is composed by a set of static methods as initGCM() or unregisterGCM()
 * that register or unregister the device on GCM
 */
public final class GCMUtilities {

    private final static String TAG = "GCMUtilities";
    public static final String PREFERENCES_REGISTRATION_ID = "RegistrationID";
    public static final String PREFERENCES_REGISTRATION_ID_VERSION = "Version";

    @SuppressLint("NewApi")
    public static void initGCM(Context context) throws UnsupportedOperationException {
        Log.d(TAG, "initGCM");
        // Check if the device has the proper dependencies.
        try {
            GCMRegistrar.checkDevice(context);
            // Check if the manifest has the proper permissions.
            GCMRegistrar.checkManifest(context);
        } catch (IllegalStateException e) {
            Log.e(TAG, "initGCM - IllegalStateException");
            throw new UnsupportedOperationException();
        }
        final String regId = GCMRegistrar.getRegistrationId(context);
        Log.d(TAG, "RegId " + regId);
        // An empty id is only logged. The registration request below is sent on every call,
        // whether or not an id already exists.
        if (regId.equals("")) {
            Log.d(TAG, "RegID not found or Application version changed - Starting registration on GCM");
        }
        // Registers the application on every start-up
        //utilizzo classica per ottenere l'ID progetto GCM
        Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
        // The broadcast PendingIntent identifies this application to the registration service, and
        // "sender" names the GCM project.
        registrationIntent.putExtra("app",
                PendingIntent.getBroadcast(context, 0, new Intent(),
                        0));
        registrationIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
        // A service intent must be explicit: it goes to the package of the service that answers it.
        registrationIntent.setPackage(context.getPackageManager().resolveService(registrationIntent, 0).serviceInfo.packageName);
        context.startService(registrationIntent);


    }

    public static void unregisterGCM(Context context) {
        Log.d(TAG, "unregisterGCM in GCMUtilities");
        final String regId = GCMRegistrar.getRegistrationId(context);
        Log.d(TAG, "RegId " + regId);
        // Unregisters only when an id is stored; an empty id means there is nothing to undo.
        if (regId.equals(""))
            Log.d(TAG, "RegID not found or Application version changed - No need to unregister");
        else
            GCMRegistrar.unregister(context);
    }

}
