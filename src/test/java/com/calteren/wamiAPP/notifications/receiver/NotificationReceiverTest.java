/*
 * Places the device through Robolectric's location shadow, calls NotificationReceiver.setAlarm and
 * reads the scheduled alarms from the AlarmManager shadow. The alarm is refused outside the area
 * and set inside it. It is then refused again the same day, until the date stored in the
 * notification preferences is moved back to yesterday.
 */
package com.calteren.wamiAPP.notifications.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.calteren.wamiAPP.ScreenTestBase;
import com.calteren.wamiAPP.notifications.LocalizedNotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest extends ScreenTestBase {

	@Test
	public void theReminderIsSetOnlyInsideTheAppAreaAndOnceADay() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) host.getSystemService(Context.ALARM_SERVICE));
		// south of the app area
		locate(46.30, 11.77);
		new NotificationReceiver().setAlarm(host, "[todo]", 3);
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		locate(46.4765, 11.7580);
		new NotificationReceiver().setAlarm(host, "[todo]", 3);
		assertEquals(1, alarms.getScheduledAlarms().size());
		// Cancelling empties the schedule, so the empty list after the next call shows that
		// setAlarm itself refused, not a leftover alarm.
		new NotificationReceiver().cancelAlarm(host);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		// not twice the same day
		new NotificationReceiver().setAlarm(host, "[todo]", 3);
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// The stored three-minute date set to yesterday is taken by setAlarm as not yet notified
		// today.
		host.getSharedPreferences(LocalizedNotificationManager.NOTIFICATION_PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(LocalizedNotificationManager.THREE_MIN_NOTIFICATION_DATE, NotificationReceiver.getYesterdayFormattedDate())
				.commit();
		new NotificationReceiver().setAlarm(host, "[todo]", 3);
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	private void locate(double latitude, double longitude) {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setAccuracy(20);
		here.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// The network provider is enabled just before, so this fix is delivered to the location
		// manager.
		shadowOf(locations).simulateLocation(here);
	}
}
