/*
 * Callbacks for push registration outcomes; unregistration returns the removed registration id.
 */
package com.calteren.wamiAPP.notifications;

public interface OnPushNotificationRegistrationEvent {

    public void onRegistrationSuccess();

    public void onRegistrationFailure(String errorMessage);

    public void onUnregistrationSuccess(String registrationID);
}
