package com.calteren.wamiAPP.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.calteren.wamiAPP.interfaces.LoginListener;

/**
 * Keeps the Wami account that signed in on this device.
 */
public class WamiSessionManager {

	private static final String PREFERENCES = "wami_credentials";

	/**
	 * The last login that succeeded, kept in SharedPreferences: e-mail, name and the account's oid.
	 * The password is not kept.
	 */
	public static class WamiCredentials {

		private static final String EMAIL = "email";
		private static final String NAME = "name";
		private static final String OID = LoginListener.LoginResponse.OID;

		private final SharedPreferences preferences;

		private WamiCredentials(Context context) {
			preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		}

		/**
		 * Every instance reads and writes the same preferences.
		 */
		public static WamiCredentials getInstance(Context context) {
			return new WamiCredentials(context);
		}

		public boolean exists() {
			return preferences.contains(OID);
		}

		public void save(User user, LoginListener.LoginResponse response) {
			preferences.edit().putString(EMAIL, user.getEmail()).putString(NAME, user.getName())
					.putString(OID, response.getOID()).commit();
		}

		public void clearLastSaved() {
			preferences.edit().remove(EMAIL).remove(NAME).remove(OID).commit();
		}
	}
}
