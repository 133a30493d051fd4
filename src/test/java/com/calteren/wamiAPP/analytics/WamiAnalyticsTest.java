/*
 * Checks what the screens send to the Wami tracker on the stub server and to Google Analytics, and
 * how the queue kept by MessageQueue behaves offline. Each test first clears the static tracker
 * and last page through newProcess. It reads the results back from the stub's tracker address
 * through received and from the saved queue through a new MessageQueue. Where sending runs in the
 * background, it polls with waitForQueueSize.
 */
package com.calteren.wamiAPP.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calteren.wamiAPP.StartedApp;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import settings.General;

/**
 * The screens send their pages to the tracker and their app views to Google Analytics. The tracker
 * keeps in its queue what it could not send, and sends the whole queue with the next record once it
 * can, then empties it.
 */
@RunWith(RobolectricTestRunner.class)
public class WamiAnalyticsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private void waitForQueueSize(int size) throws Exception {
		// Polls up to 200 times every 50 ms, about ten seconds, re-reading the saved queue each
		// time. The assertion then fails with the size actually found.
		for (int i = 0; i < 200 && new MessageQueue(context).size() != size; i++)
			Thread.sleep(50);
		assertEquals(size, new MessageQueue(context).size());
	}

	/** The tracker and the last page sent are one for the process; each test is a new process. */
	private static void newProcess() {
		// Both are private static fields set through reflection. Without clearing them, a tracker
		// from an earlier test would carry its state over.
		ReflectionHelpers.setStaticField(WamiAnalytics.class, "wamiTracker", null);
		ReflectionHelpers.setStaticField(WamiAnalytics.class, "last_visited", "");
	}

	/** What the tracker of the stub server has received. */
	private static String received() throws Exception {
		InputStream in = new URL(General.WAMI_TRACKER).openStream();
		// The \A delimiter matches only at the start of input, so next returns the whole body as a
		// single token.
		String received = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return received;
	}

	@Test
	public void theHomeScreenSendsItsPageToTheTrackerAndItsAppViewToGoogleAnalytics() throws Exception {
		newProcess();
		Tracker analytics = GoogleAnalytics.getInstance(context).getTracker(((General) context).getTrackingID());
		// Counts the hits already sent, so the test looks only at those the home screen adds.
		int hits = analytics.getSentHits().size();

		StartedApp.start();

		// the device and app record of this device, then the page, and the queue emptied
		String device = context.getSharedPreferences("tracker", Context.MODE_PRIVATE).getString("device_id", null);
		JSONArray sent = new JSONArray(received());
		// Searches from the end so it finds the newest header for this device, since the stub may
		// hold earlier records. The page record is taken as the one right after that header.
		int header = sent.length() - 1;
		while (header >= 0 && !device.equals(sent.getJSONObject(header).optString("device_id")))
			header--;
		assertTrue(header >= 0);
		assertEquals(((General) context).getWamiID(), sent.getJSONObject(header).getString("app_key"));
		assertEquals("Suggested", sent.getJSONObject(header + 1).getString("page_name"));
		assertEquals(0, new MessageQueue(context).size());
		List<Map<String, String>> views = analytics.getSentHits().subList(hits, analytics.getSentHits().size());
		assertEquals("appview", views.get(0).get("&t"));
		assertEquals("Suggested", views.get(0).get("&cd"));
	}

	@Test
	public void aFullQueueIsNotSavedSoTheNewestRecordIsDroppedAndTheRestSentLater() throws Exception {
		newProcess();
		// AsyncTasks run on the calling thread, so each send finishes before the next line and no
		// polling is needed.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		WamiAnalytics.WamiTracker tracker = WamiAnalytics.getInstance(context, "valdifassa");
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		String kept = "kept " + UUID.randomUUID();
		String dropped = "dropped " + UUID.randomUUID();
		String onlinePage = "online " + UUID.randomUUID();
		// a saved queue one record short of full
		MessageQueue queue = new MessageQueue(context);
		// Fills a fresh queue until isFull, then removes one record, leaving room for exactly one
		// more.
		while (!queue.isFull(context)) {
			TrackingMessage record = new TrackingMessage();
			record.setPage_name(kept);
			queue.add(record);
		}
		queue.remove(0);
		queue.saveToFile(context);

		shadowOf(cm).setActiveNetworkInfo(null);
		// Offline, this record would fill the queue. The saved size stays the same, so the full
		// queue was not written and this record is lost.
		tracker.send(dropped, 3);
		assertEquals(queue.size(), new MessageQueue(context).size());

		shadowOf(cm).setActiveNetworkInfo(online);
		// Online, the saved records go out with the new one and the saved queue ends empty. The
		// dropped page never reaches the server.
		tracker.send(onlinePage, 4);
		assertEquals(0, new MessageQueue(context).size());
		String received = received();
		assertTrue(received.contains(kept));
		assertTrue(received.contains(onlinePage));
		assertFalse(received.contains(dropped));
	}

	@Test
	public void aRecordMadeOfflineIsKeptAndSentWithTheNextOnceOnline() throws Exception {
		newProcess();
		// Without an executor override the sends run in the background, so this test waits on the
		// saved queue instead.
		WamiAnalytics.WamiTracker tracker = WamiAnalytics.getInstance(context, "valdifassa");
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		String offlinePage = "offline " + UUID.randomUUID();
		String onlinePage = "online " + UUID.randomUUID();

		shadowOf(cm).setActiveNetworkInfo(null);
		tracker.send(offlinePage, 3);
		// The device and app record first, then the page.
		waitForQueueSize(2);

		shadowOf(cm).setActiveNetworkInfo(online);
		tracker.send(onlinePage, 4);
		// Zero means the offline records and the new one were all sent and the queue cleared.
		waitForQueueSize(0);
		String received = received();
		assertTrue(received.contains(offlinePage));
		assertTrue(received.contains(onlinePage));
	}
}
