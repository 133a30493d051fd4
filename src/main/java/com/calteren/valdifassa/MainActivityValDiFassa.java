/*
 * Home activity of this app, built on MainActivityCityB. The first time the application flag
 * allows, it starts GCM push registration with itself as the listener. On a successful
 * registration it calls NotificationsFragment.sendRegistrationIDToServer; failure and
 * unregistration are only logged.
 */
package com.calteren.valdifassa;

import android.os.Bundle;

import com.calteren.wamiAPP.MainActivityCityB;
import com.calteren.wamiAPP.fragments.NotificationsFragment;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.notifications.GCMUtilities;
import com.calteren.wamiAPP.notifications.OnPushNotificationRegistrationEvent;
import com.calteren.wamiAPP.utils.Utilities;

import settings.General;

public class MainActivityValDiFassa extends MainActivityCityB implements OnPushNotificationRegistrationEvent{
	private static final String TAG = "MainActivityValDiFassa"; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is set right after the attempt whatever its outcome, so after a try with no
		// network or without GCM support, later onCreate calls on the same application object do
		// not retry. getApplication must return a General instance or the cast throws.
		if (!((General)getApplication()).hasTriedToRegisterToGCM()) {
			startRegistrationToGCM();
			((General)getApplication()).setHasTriedToRegisterToGCM(true);
		}
	}


	private void startRegistrationToGCM() {
//		La registrazione viene tentata solo se la rete è disponibile, senza mostrare toast
		if (Utilities.checkNetworkConnectionNoToast(this)) {
			// The listener must be set before initGCM so that the registration callbacks reach
			// this activity.
			GCMIntentService.setOnPushNotificationRegistrationEventListener(this);
			try {
				GCMUtilities.initGCM(this);
			} catch (UnsupportedOperationException e) {
				Log.d(TAG, "GCM non supportato su questo dispositivo");
			}
		}
	}
	
	@Override
	public void onRegistrationSuccess() {
		Log.d(TAG, "onRegistrationSuccess");
		NotificationsFragment.sendRegistrationIDToServer(MainActivityValDiFassa.this, false);
	}
	
	@Override
	public void onRegistrationFailure(String GCMError) {
		Log.d(TAG, "onRegistrationFailure");
	}

	@Override
	public void onUnregistrationSuccess(String registrationID) {
		Log.d(TAG, "onUnregistrationSuccess");
	}
}
