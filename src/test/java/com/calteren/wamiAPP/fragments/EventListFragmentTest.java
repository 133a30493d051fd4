/*
 * Drives EventActivity under Robolectric. The list fragment loads each day in the background, so
 * every step polls through waitFor, which idles the main looper until the adapter or the error
 * header reaches the state wanted. The offline test removes the active network from the
 * connectivity shadow and checks that a new activity still shows the dates and first day cached
 * while online.
 */
package com.calteren.wamiAPP.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.calteren.wamiAPP.CustomUI.TabList;
import com.calteren.wamiAPP.EventActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.announcements.Event;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The events of one day: read from that day's JSON on the stub server and kept in the cache, which
 * stands in for the server when there is no network.
 */
@RunWith(RobolectricTestRunner.class)
public class EventListFragmentTest {

	interface Condition {
		boolean met();
	}

	static void waitFor(Condition condition) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 s. Each round idles the main looper first so
		// results posted to it are delivered, and the assert after the loop fails the test on
		// timeout.
		for (int i = 0; i < 200 && !condition.met(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(condition.met());
	}

	/** EventActivity once its first day is shown; the list fragment of it. */
	static EventListFragment started(EventActivity events) throws InterruptedException {
		final EventListFragment list = (EventListFragment) events.getSupportFragmentManager()
				.findFragmentById(R.id.event_list_fragment);
		// A non-null adapter is the sign that the first day has been loaded.
		waitFor(() -> list.getListAdapter() != null);
		return list;
	}

	static boolean says(EventListFragment list, int text) {
		// Compares with getString(text), so it holds in any device language.
		return list.errorHeader.getVisibility() == View.VISIBLE
				&& list.errorHeader.getText().toString().equals(list.getString(text));
	}

	@Test
	public void aDayShowsTheEventsOfItsJsonOrSaysItHasNone() throws Exception {
		final EventListFragment list = started(Robolectric.buildActivity(EventActivity.class).setup().get());

		// Friday 7 March 2014: the weekday tour and the one-day parade, not the Wednesday market.
		list.loadEventsOfDate(7, 3, 2014);
		waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 2);
		assertEquals("Guided museum tour", ((Event) list.getListAdapter().getItem(0)).getTitle());
		assertEquals("Carnival parade", ((Event) list.getListAdapter().getItem(1)).getTitle());
		assertEquals(View.GONE, list.errorHeader.getVisibility());
		// The day's JSON is cached as day-month-year.json with no zero padding, here
		// 7-3-2014.json.
		assertTrue(new File(list.getActivity().getCacheDir(), "7-3-2014.json").exists());

		list.loadEventsOfDate(2, 6, 2013);
		waitFor(() -> says(list, R.string.no_events_available));
		// A day with no events leaves no adapter rather than the previous day's list.
		assertNull(list.getListAdapter());
	}

	@Test
	public void withoutNetworkTheDatesAndTheEventsComeFromTheCachedCopies() throws Exception {
		EventActivity online = Robolectric.buildActivity(EventActivity.class).setup().get();
		final EventListFragment list = started(online);
		TabList tabs = (TabList) online.findViewById(R.id.indicator);
		// Counted online, to compare with the activity started offline below.
		int dates = tabs.getListItems().size();
		String firstEvent = ((Event) list.getListAdapter().getItem(0)).getTitle();
		// Away from the first day (a tap on the chosen tab does nothing), then a day with none.
		((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
		started(online);
		list.loadEventsOfDate(2, 6, 2013);
		waitFor(() -> says(list, R.string.no_events_available));

		ConnectivityManager cm = (ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the device goes offline here.
		shadowOf(cm).setActiveNetworkInfo(null);
		((ViewGroup) tabs.getChildAt(0)).getChildAt(0).performClick();
		// Asserted without waitFor: offline, the error and the first day's list (emptied by the
		// day with no events just before) come back at once from the cache.
		assertTrue(says(list, R.string.net_err));
		assertEquals(firstEvent, ((Event) list.getListAdapter().getItem(0)).getTitle());

		EventActivity offline = Robolectric.buildActivity(EventActivity.class).setup().get();
		EventListFragment cached = started(offline);
		assertEquals(dates, ((TabList) offline.findViewById(R.id.indicator)).getListItems().size());
		assertEquals(firstEvent, ((Event) cached.getListAdapter().getItem(0)).getTitle());
		assertTrue(says(cached, R.string.net_err));

		// A day never loaded online has no cached copy, so only the error remains.
		cached.loadEventsOfDate(3, 6, 2013);
		assertTrue(says(cached, R.string.net_err));
		assertNull(cached.getListAdapter());
	}
}
