package com.google.android.gms.common;

/**
 * Stand-in for the Google Play services class of the same name (served by no registry): the
 * results of GooglePlayServicesUtil.isGooglePlayServicesAvailable.
 */
public final class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	public static final int SERVICE_DISABLED = 3;

	private ConnectionResult() {
	}
}
