/*
 * App-specific subclass of the shared GCM service that supplies this app's small and large
 * notification icon resources and leaves the setGeneral hook empty; both constructors defer to the
 * parent.
 */
package com.calteren.valdifassa;

import com.calteren.wamiAPP.notifications.OnPushNotificationRegistrationEvent;

public class GCMIntentService extends com.calteren.wamiAPP.notifications.GCMIntentService{

	public GCMIntentService(OnPushNotificationRegistrationEvent listener) {
		super(listener);
	}

	public GCMIntentService() {
		super();
	}

	@Override
	protected void setGeneral() {
	}

	@Override
	protected int getSmallIconNotification() {
		return R.drawable.notification_icon;
	}

	@Override
	protected int getLargeIconNotification() {
		return R.drawable.notification_icon_large;
	}

}
