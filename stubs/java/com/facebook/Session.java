/*
 * Gives one lazily made session, where the Facebook SDK gives null until a session is set.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Facebook SDK class of the same name (served by no registry): the sign-in
 * session. There is always an active session, and it is never signed in, so no activity result is
 * ever one of its sign-in requests.
 */
public class Session {
	private static Session activeSession;

	private Session() {
	}

	public static synchronized Session getActiveSession() {
		if (activeSession == null) {
			activeSession = new Session();
		}
		return activeSession;
	}

	/**
	 * @return whether a user is signed in: never.
	 */
	public boolean isOpened() {
		return false;
	}

	/**
	 * @return true if the result belonged to a sign-in request of this session: never.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
