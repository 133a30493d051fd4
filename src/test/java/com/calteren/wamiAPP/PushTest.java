/*
 * Robolectric tests of push registration, the notification groups screen and the nearby reminder.
 * register() and registration() answer the app's REGISTER service intent: GCMRegistrationService
 * handles it, its broadcast starts the app's GCMIntentService, and that service stores the
 * registration id. groupsOf asks the push server over HTTP what it keeps for an id, which tells
 * the tests whether the app's registration and toggles reached the server. Reminders are checked
 * through the shadow AlarmManager and NotificationManager, and the alarm is fired by handing its
 * saved intent to NotificationReceiver directly.
 */
package com.calteren.wamiAPP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.calteren.valdifassa.GCMIntentService;
import com.calteren.wamiAPP.json.Group;
import com.calteren.wamiAPP.json.NotifyGroup;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.notifications.LocalizedNotificationManager;
import com.calteren.wamiAPP.notifications.receiver.DismissNotificationReceiver;
import com.calteren.wamiAPP.notifications.receiver.NotificationReceiver;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gcm.GCMRegistrationService;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import settings.General;

/**
 * Push and the nearby reminder, from the launcher: the registration at start, the groups screen
 * and the reminder set on leaving a category screen or the home screen (a received push:
 * EventsAndNewsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * The same application instance that the app under test registers with and schedules alarms
	 * on.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void atStartTheAppRegistersAndSendsItsNewIdToThePushServer() throws Exception {
		// Starting the app sends the REGISTER intent that register() answers.
		StartedApp.start();
		final String id = register();

		// the server keeps groups for the ids it was sent
		ScreenTestBase.waitFor(() -> groupsOf(id) != null);
	}

	@Test
	public void theGroupsScreenListsTheGroupsButAllAndSendsAToggle() throws Exception {
		MainActivityCityB home = StartedApp.start();
		Intent open = Accounts.tap(home, R.id.left_drawer, "Notifications");
		ActivityController<NotificationsActivity> screen = Robolectric.buildActivity(NotificationsActivity.class, open).setup();
		NotificationsActivity page = screen.get();
		// Registering after the screen opened lets it load the groups for this id.
		final String id = register();

		final ListView list = (ListView) page.findViewById(android.R.id.list);
		// Three rows: the error header at position 0, so the groups start at position 1.
		ScreenTestBase.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// the error header, then every group but "Tutti"
		assertEquals(View.GONE, page.findViewById(R.id.txtView_errore_header).getVisibility());
		assertEquals("Events", ((Group) list.getAdapter().getItem(1)).getName());
		assertEquals("News", ((Group) list.getAdapter().getItem(2)).getName());
		CompoundButton news = toggle(list, 2);
		assertFalse(news.isChecked());

		// The click sends the toggle to the server; the wait below confirms the server stored it.
		news.performClick();
		ScreenTestBase.waitFor(() -> groupsOf(id).getGroups().get(2).getValue());
		assertTrue(news.isChecked());

		// left and opened again: it registers again, keeps its id and shows the choice kept
		screen.pause().stop().destroy();
		NotificationsActivity again = Robolectric.buildActivity(NotificationsActivity.class, open).setup().get();
		// Registering again gives back the same id.
		assertEquals(id, register());
		final ListView kept = (ListView) again.findViewById(android.R.id.list);
		ScreenTestBase.waitFor(() -> kept.getAdapter() != null && kept.getAdapter().getCount() == 3);
		assertTrue(toggle(kept, 2).isChecked());
	}

	@Test
	public void leavingACategoryByHomeSetsTheReminderOfItsNearestPayingLeaf() throws Exception {
		// Gives the device a position, which the reminder needs to measure distance.
		Accounts.locate();
		MainActivityCityB home = StartedApp.start();
		ActivityController<OfflineNavigationActivity> category = Robolectric.buildActivity(OfflineNavigationActivity.class,
				Accounts.tap(home, R.id.left_drawer, "Culture")).setup();
		// The category screen records leaf 3 as the one to remind about.
		ScreenTestBase.waitFor(() -> LocalizedNotificationManager.getNotificationLeaf(app) == 3);
		ShadowAlarmManager alarms = alarms();

		// a leaf opened from the list sets no reminder; back from it, Home does
		ListView list = (ListView) category.get().findViewById(android.R.id.list);
		// Rows that are not ItemChildren are skipped; each matching title is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof ItemChildren
					&& ((ItemChildren) list.getAdapter().getItem(i)).getTitle().equals("Ladin Museum"))
				list.performItemClick(null, i, i);
		assertNotNull(shadowOf(category.get()).getNextStartedActivity());
		category.pause().stop();
		// Stopping because a leaf was opened schedules no reminder.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		category.restart().resume();
		// Stopping again after returning from the leaf schedules the reminder.
		category.pause().stop();
		assertEquals(1, alarms.getScheduledAlarms().size());
		// Fires the alarm by handing its saved PendingIntent intent to the receiver, rather than
		// advancing time.
		new NotificationReceiver().onReceive(app, shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent());

		Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("Something to do: Ladin Museum is 1.0 km from you.", shadowOf(reminder).getContentText());
		Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
		assertEquals(OfflineFinalPageActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("Ladin Museum", ((ItemChildren) tap.getParcelableExtra("itemChildren")).getTitle());
		// The tap starts the leaf from outside an activity, so it needs the new-task flag.
		assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// swiped away
		new DismissNotificationReceiver().onReceive(app, shadowOf(reminder.deleteIntent).getSavedIntent());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void backOnTheHomeScreenSetsTheReminderAndOpeningHomeCancelsIt() throws Exception {
		Accounts.locate();
		StartedApp.start();
		// as a category screen leaves them
		LocalizedNotificationManager.saveLastViewedCategory(app, "[todo]", 2);
		LocalizedNotificationManager.saveNotificationLeaf(app, 3);

		// Back on the home screen schedules the reminder for the saved leaf.
		StartedApp.home.get().onBackPressed();
		assertEquals(1, alarms().getScheduledAlarms().size());
		StartedApp.home.pause().stop().destroy();
		StartedApp.start();
		// A new start of the home screen cancels the pending alarm.
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	private ShadowAlarmManager alarms() {
		// The shadow of the app's AlarmManager records the alarms scheduled.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Answers the last REGISTER intent the app sent as the device does: the GCM stand-in's service
	 * hands the app's id to its push service, which runs on its own thread. Returns the id.
	 */
	public static String register() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		Intent registration = registration();
		// startCommand hands the intent to the app's push service, which handles it on its own
		// thread.
		Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
		// Polls until the id is saved, since the service stores it asynchronously.
		ScreenTestBase.waitFor(() -> !GCMRegistrar.getRegistrationId(app).isEmpty());
		return GCMRegistrar.getRegistrationId(app);
	}

	/**
	 * Runs the GCM stand-in's service on the last REGISTER intent the app sent and returns what
	 * reaches the app's push service.
	 */
	public static Intent registration() {
		Application app = RuntimeEnvironment.getApplication();
		Intent register = null;
		// Drains every started service from the queue and keeps only the last REGISTER intent.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;)
			if ("com.google.android.c2dm.intent.REGISTER".equals(started.getAction()))
				register = started;
		assertNotNull(register);
		// Checks the manifest resolves the REGISTER action to GCMRegistrationService.
		assertEquals(GCMRegistrationService.class.getName(), app.getPackageManager().resolveService(register, 0).serviceInfo.name);
		GCMRegistrationService gcm = Robolectric.buildService(GCMRegistrationService.class, register).create().get();
		// onHandleIntent is called through reflection, so the work runs on the test thread instead
		// of through the service's own start.
		ReflectionHelpers.callInstanceMethod(gcm, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, register));
		// its broadcast reaches the app's GCMBroadcastReceiver, which starts the push service
		shadowOf(Looper.getMainLooper()).idle();
		// The next started service is the push service that the receiver started.
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		return registration;
	}

	/** The groups the push server keeps for this id, null when it does not know the id. */
	static NotifyGroup groupsOf(String id) throws IOException {
		String host = "http://" + ((General) RuntimeEnvironment.getApplication()).getGCMServerURL();
		HttpURLConnection post = (HttpURLConnection) new URL(host + "/push_json.json").openConnection();
		// With output enabled, the connection sends a POST whose form body holds the host and the
		// id.
		post.setDoOutput(true);
		post.getOutputStream().write(("host=" + URLEncoder.encode(host, "UTF-8") + "&registration_id=" + id)
				.getBytes(StandardCharsets.UTF_8));
		// Any non-200 status, such as for an id the server does not know, gives null.
		if (post.getResponseCode() != 200)
			return null;
		return new Gson().fromJson(new InputStreamReader(post.getInputStream(), StandardCharsets.UTF_8), NotifyGroup.class);
	}

	/** The toggle of the list's row at this position, once the list has laid it out. */
	public static CompoundButton toggle(ListView list, int position) {
		// Idles the main looper so the rows are laid out before reading them.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// getChildAt counts visible rows, so the adapter position is shifted by the first visible
		// position.
		return (CompoundButton) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.toggle);
	}
}
