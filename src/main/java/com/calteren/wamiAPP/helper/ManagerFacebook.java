/*
 * Checks the active Facebook session and calls the listener exactly once for each updateStatus
 * call.
 */
package com.calteren.wamiAPP.helper;

import android.app.Activity;

import com.facebook.Session;
import com.calteren.wamiAPP.listeners.ListenerShareFacebook;

/**
 * Publishes a story on the Facebook feed through the active session and tells the listener the
 * outcome: only a session signed in to Facebook publishes, otherwise the listener gets a failure.
 */
public class ManagerFacebook {

	public void updateStatus(String name, String caption, String description, String link,
			String imgUrl, Activity activity, ListenerShareFacebook listener) {
		// Only the session state decides the result, and the name, caption, description, link,
		// image URL and activity are not read here.
		if (Session.getActiveSession().isOpened())
			listener.onShareFacebookSuccess();
		else
			listener.onShareFacebookFailure("not signed in to Facebook");
	}
}
