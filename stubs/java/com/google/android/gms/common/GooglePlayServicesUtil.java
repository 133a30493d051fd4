package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for the Google Play services class of the same name. The services the app uses (the
 * map) are the stand-ins next to this class, so they are always available.
 */
public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS in this stub, unlike the library, which reports a missing, disabled or
		// outdated Google Play services app.
		return ConnectionResult.SUCCESS;
	}
}
