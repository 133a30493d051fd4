/*
 * Runs NotificationsActivity against the push server and makes it fail three ways: a registration
 * id the server does not know, requests sent through the static NotificationsFragment.httpClient
 * to a closed port, and a registration handled after the activity is destroyed. A toggle flips at
 * once on click and is polled until it flips back, so a failed request must revert both the switch
 * and its Group.
 */
package com.calteren.wamiAPP.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.calteren.wamiAPP.NotificationsActivity;
import com.calteren.wamiAPP.PushTest;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.ScreenTestBase;
import com.calteren.wamiAPP.json.Group;
import com.calteren.valdifassa.GCMIntentService;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.net.ServerSocket;
import java.util.UUID;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The groups screen's error paths: a toggle that is not taken, a push server out of reach, a
 * registration answered after the screen closed.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest extends ScreenTestBase {

	@After
	public void reachableServer() {
		// The field is static, so a client left set would make the server unreachable for every
		// later test.
		NotificationsFragment.httpClient = null;
	}

	@Test
	public void aToggleIsPutBackWhenThePushServerRefusesItOrCannotBeReached() throws Exception {
		NotificationsActivity page = start(NotificationsActivity.class, tapDrawerEntry("Notifications"));
		PushTest.register();
		final ListView list = (ListView) page.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		final CompoundButton events = PushTest.toggle(list, 1);
		Group group = (Group) list.getAdapter().getItem(1);
		assertTrue(events.isChecked());

		// the device has a new id, which the server does not know
		ReflectionHelpers.callStaticMethod(GCMRegistrar.class, "setRegistrationId",
				ReflectionHelpers.ClassParameter.from(android.content.Context.class, page),
				ReflectionHelpers.ClassParameter.from(String.class, UUID.randomUUID().toString()));
		// Unchecked at once on the click, then checked again once the server refuses the unknown
		// id; the Group's value stays true.
		events.performClick();
		assertFalse(events.isChecked());
		waitFor(() -> events.isChecked());
		assertTrue(group.getValue());

		// This time the connection itself fails instead of being refused, and the toggle is
		// reverted the same way.
		NotificationsFragment.httpClient = unreachable();
		events.performClick();
		assertFalse(events.isChecked());
		waitFor(() -> events.isChecked());
		assertTrue(group.getValue());
	}

	@Test
	public void whenThePushServerCannotBeReachedTheHeaderSaysSo() throws Exception {
		NotificationsFragment.httpClient = unreachable();
		NotificationsActivity page = start(NotificationsActivity.class, tapDrawerEntry("Notifications"));
		// laid out before the answer comes
		shadowOf(Looper.getMainLooper()).idle();
		PushTest.register();
		final NotificationsFragment groups = (NotificationsFragment) page.getSupportFragmentManager()
				.findFragmentById(R.id.notifications_fragment);

		// Polled because the failure arrives later. isShown also needs every parent to be visible,
		// so the header really appears on screen.
		waitFor(() -> groups.errorHeader.getVisibility() == View.VISIBLE);
		assertEquals(page.getString(R.string.net_err), groups.errorHeader.getText().toString());
		assertTrue(groups.errorHeader.isShown());
	}

	@Test
	public void aRegistrationAnsweredOnceTheScreenIsGoneIsOnlyKept() throws Exception {
		ActivityController<NotificationsActivity> page = Robolectric.buildActivity(NotificationsActivity.class,
				tapDrawerEntry("Notifications")).setup();
		// The activity's lifecycle runs to its end before any registration arrives, so the answer
		// below comes with no screen left.
		page.pause().stop().destroy();

		// here, not on the service's thread, so that what it runs into fails the test
		GCMIntentService push = Robolectric.buildService(GCMIntentService.class).create().get();
		// Runs the service's handling of PushTest's registration intent directly, through the
		// method declared on GCMBaseIntentService.
		ReflectionHelpers.callInstanceMethod(GCMBaseIntentService.class, push, "onHandleIntent",
				ReflectionHelpers.ClassParameter.from(Intent.class, PushTest.registration()));
		// The registration id is stored on the device even with no screen left to pass it on to.
		assertFalse(GCMRegistrar.getRegistrationId(host).isEmpty());
	}

	/** A client whose requests go through a proxy at a closed port. */
	private static DefaultHttpClient unreachable() throws Exception {
		// Port 0 gets a free port from the system. Once the socket is closed nothing in the test
		// listens there, so every request through this proxy fails to connect.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		DefaultHttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", socket.getLocalPort()));
		return client;
	}
}
