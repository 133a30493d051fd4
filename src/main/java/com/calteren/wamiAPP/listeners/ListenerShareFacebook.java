/*
 * Callbacks reporting whether a Facebook share succeeded or failed, with an error message.
 */
package com.calteren.wamiAPP.listeners;

public interface ListenerShareFacebook {
	public void onShareFacebookSuccess();
	public void onShareFacebookFailure(String errorMessage);
}
