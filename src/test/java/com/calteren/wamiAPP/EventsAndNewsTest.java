/*
 * Runs the events and news screens against the stub server, starting from the home screen the app
 * opens with, and follows a push message through to its notification. Screens are reached as a
 * user would reach them: a drawer tap queues an intent, which is read through shadowOf and then
 * built with Robolectric. Server answers arrive from background work, so every check on loaded
 * data first waits with waitFor, which pumps the main looper. The offline test reuses
 * TabletListsTest to open screens and to go offline, and it resets the process-wide cookie handler
 * when done.
 */
package com.calteren.wamiAPP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calteren.wamiAPP.CustomUI.TabList;
import com.calteren.wamiAPP.fragments.EventListFragment;
import com.calteren.wamiAPP.fragments.NewsDetailFragment;
import com.calteren.wamiAPP.fragments.NewsListFragment;
import com.calteren.wamiAPP.json.category.ItemChildren;

import java.net.CookieHandler;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/**
 * Events and news on the stub server: the drawer entries [events] and [news] of the home screen,
 * and a push for a news.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsAndNewsTest {

	/**
	 * A check that waitFor can repeat; the tests pass it as a lambda.
	 */
	interface Condition {
		boolean met();
	}

	static void waitFor(Condition condition) throws InterruptedException {
		// Polls at most 200 times with a 50 ms sleep each time, about 10 seconds in all; each
		// round first idles the main looper so that work posted back from background tasks runs.
		for (int i = 0; i < 200 && !condition.met(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Checks once more after the loop, so a condition that is still false fails the test
		// instead of returning quietly.
		assertTrue(condition.met());
	}

	static String text(View parent, int id) {
		// Throws ClassCastException if the id names a view that is not a TextView, and
		// NullPointerException if no view with that id is found under parent.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Taps the home screen's drawer entry with this title and returns what it starts. */
	static Intent tapDrawerEntry(MainActivityCityB home, String title) {
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		Adapter entries = drawer.getAdapter();
		for (int i = 0; i < entries.getCount(); i++) {
			// Only rows that hold an ItemChildren are compared, so other row types are skipped;
			// every row whose title matches is clicked.
			if (entries.getItem(i) instanceof ItemChildren && ((ItemChildren) entries.getItem(i)).getTitle().equals(title))
				drawer.performItemClick(null, i, i);
		}
		// If no row matched, nothing was clicked, and this returns whatever the home screen had
		// already queued, or null if nothing was.
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void aDateTabShowsTheEventsOfThatDayAndAnEventOpensItsDetail() throws Exception {
		MainActivityCityB home = StartedApp.start();
		Intent intent = tapDrawerEntry(home, "Events");
		assertEquals(EventActivity.class.getName(), intent.getComponent().getClassName());
		EventActivity events = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
		final EventListFragment list = (EventListFragment) events.getSupportFragmentManager()
				.findFragmentById(R.id.event_list_fragment);
		TabList tabs = (TabList) events.findViewById(R.id.indicator);
		// The first load sets the list adapter, so the tab dates are read only after it.
		waitFor(() -> list.getListAdapter() != null);

		// The calendar lists the days with events from today on: all but Sundays.
		List<Date> dates = tabs.getListItems();
		assertTrue(dates.size() >= 25);
		int wednesday = -1;
		Calendar cal = Calendar.getInstance();
		// Walks backwards so the last assignment wins: with Wednesdays at indexes 1 and 7,
		// wednesday ends as 1, the earliest one.
		for (int i = dates.size() - 1; i >= 0; i--) {
			cal.setTime(dates.get(i));
			assertTrue(cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
			if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY)
				wednesday = i;
		}
		((ViewGroup) tabs.getChildAt(0)).getChildAt(wednesday).performClick();
		// The click reloads the list; a count of two means that day's events have arrived.
		waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 2);
		ListView listView = list.getListView();
		int headers = listView.getHeaderViewsCount();
		// Rows are requested from the list view's own adapter, so position headers is the first
		// event after any header rows.
		View market = listView.getAdapter().getView(headers, null, listView);
		assertEquals("Ladin market", text(market, R.id.eventTitle));
		assertEquals("From 09:00 to 13:00", text(market, R.id.eventTime));
		assertEquals("Local cheese, wood and wool in the square.", text(market, R.id.eventDescription));
		assertEquals("Free", text(market, R.id.eventPrice));
		assertEquals("Piaza de Comun, Pozza", text(market, R.id.address));
		View tour = listView.getAdapter().getView(headers + 1, null, listView);
		// Only the prefix is checked; the text that follows the price range is not fixed by this
		// test.
		assertTrue(text(tour, R.id.eventPrice).startsWith("5 - 8 "));

		// The detail intent must carry the date of the tab that was clicked.
		listView.performItemClick(tour, headers + 1, 0);
		Intent detailIntent = shadowOf(events).getNextStartedActivity();
		assertEquals(dates.get(wednesday), detailIntent.getSerializableExtra("date"));
		EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, detailIntent).setup().get();
		assertEquals("Guided museum tour", text(detail.getWindow().getDecorView(), R.id.eventDetail_title));
	}

	@Test
	public void aNewsShowsItsMarkdownAndShareMenuAndMoreInfoOpensItsLeaf() throws Exception {
		MainActivityCityB home = StartedApp.start();
		Intent intent = tapDrawerEntry(home, "News");
		assertEquals(NewsActivity.class.getName(), intent.getComponent().getClassName());
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
		final NewsListFragment list = (NewsListFragment) news.getSupportFragmentManager()
				.findFragmentById(R.id.news_list_fragment);
		NewsDetailFragment detail = (NewsDetailFragment) news.getSupportFragmentManager()
				.findFragmentById(R.id.news_detail_fragment);
		waitFor(() -> list.getListAdapter() != null);

		// Newest first; a news without a leaf keeps the space of its more-info button.
		ListView listView = list.getListView();
		int headers = listView.getHeaderViewsCount();
		// headers + 1 skips the newest news, so this is the second row of news.
		View row = listView.getAdapter().getView(headers + 1, null, listView);
		assertEquals("Lifts open", text(row, R.id.eventTitle));
		assertEquals("Wednesday, 05 March 2014", text(row, R.id.eventTime));
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnMoreInfo).getVisibility());
		View noLeaf = listView.getAdapter().getView(headers + 2, null, listView);
		// Visibility, not presence, tells the two rows apart.
		assertEquals(View.INVISIBLE, noLeaf.findViewById(R.id.btnMoreInfo).getVisibility());

		listView.performItemClick(row, headers + 1, 0);
		// The click swaps fragments; idling the looper lets that swap run before the detail view
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		View page = detail.getView();
		assertEquals("Lifts open", text(page, R.id.newsDetail_title));
		assertEquals("Wednesday, 05 March 2014", text(page, R.id.newsDetail_date));
		// "The **Buffaure** lifts open for the season."
		Spanned description = (Spanned) ((TextView) page.findViewById(R.id.newsDetail_description)).getText();
		assertEquals("The Buffaure lifts open for the season.", description.toString().trim());
		// Takes the first StyleSpan only; the description carries a single bold run.
		StyleSpan bold = description.getSpans(0, description.length(), StyleSpan.class)[0];
		assertEquals(Typeface.BOLD, bold.getStyle());
		assertEquals("Buffaure", description.subSequence(description.getSpanStart(bold), description.getSpanEnd(bold)).toString());
		// The options menu as the window asks the activity for it.
		RoboMenu menu = new RoboMenu(news);
		// FEATURE_OPTIONS_PANEL is the panel id the window uses for the options menu, so the
		// activity's and its fragments' menu callbacks fill the RoboMenu.
		news.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals(news.getString(R.string.share), menu.findItem(NewsDetailFragment.SHARE).getTitle());

		// The button belongs to the detail view, which now shows the news clicked above.
		page.findViewById(R.id.btnMoreInfo).performClick();
		Intent leaf = shadowOf(news).getNextStartedActivity();
		assertEquals(OfflineFinalPageActivity.class.getName(), leaf.getComponent().getClassName());
		assertEquals("Buffaure hut", ((ItemChildren) leaf.getParcelableExtra("itemChildren")).getTitle());
	}

	@Test
	public void offlineATapOnTheHeaderOfEventsNewsOrWeatherOpensNothing() throws Exception {
		MainActivityCityB home = StartedApp.start();
		// the events seen once online, so that offline their dates come from the cache
		ListView online = (ListView) TabletListsTest.open(home, "Events").findViewById(android.R.id.list);
		// Waits for the online load to set the adapter before going offline.
		waitFor(() -> online.getAdapter() != null);
		TabletListsTest.offline();
		try {
			for (String entry : new String[] { "Events", "News", "Weather" }) {
				Activity screen = TabletListsTest.open(home, entry);
				ListView list = (ListView) screen.findViewById(android.R.id.list);
				// Each round waits until the adapter is set and one header shows the error row;
				// list is a fresh effectively final local in every round, so the lambda can read
				// it.
				waitFor(() -> list.getAdapter() != null && error(list) >= 0);
				int header = error(list);
				// Drains every intent queued so far, so that the null check below sees only what
				// the header tap starts.
				while (shadowOf(screen).getNextStartedActivity() != null)
					;
				list.performItemClick(list.getAdapter().getView(header, null, list), header, 0);
				shadowOf(Looper.getMainLooper()).idle();
				// The list must still be on screen and no activity may have started: the tap on
				// the error header does nothing.
				assertTrue(entry, list.isShown());
				assertNull(entry, shadowOf(screen).getNextStartedActivity());
			}
		} finally {
			// Runs even when an assertion fails, so the default cookie handler is not left set for
			// later tests in the same process.
			CookieHandler.setDefault(null);
		}
	}

	/** The row of the list's header that says there is no network, -1 while it isn't shown. */
	private static int error(ListView list) {
		// Header rows come first in the adapter, so positions 0 to getHeaderViewsCount() - 1 are
		// exactly the headers; each one is built fresh with a null convertView.
		for (int i = 0; i < list.getHeaderViewsCount(); i++) {
			View error = list.getAdapter().getView(i, null, list).findViewById(R.id.txtView_errore_header);
			if (error != null && error.getVisibility() == View.VISIBLE)
				return i;
		}
		return -1;
	}

	@Test
	public void aPushForANewsBringsANotificationThatOpensNewsActivityOnItsRow() throws Exception {
		// A push message as the device's push service broadcasts it to the app, whose receiver
		// hands it on to the app's push service.
		Application app = RuntimeEnvironment.getApplication();
		// This is the broadcast action used for push messages; the package and category narrow
		// delivery to this app's receiver.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.setPackage(app.getPackageName());
		push.addCategory(app.getPackageName());
		push.putExtra("link", "1");
		push.putExtra("alert", "The lifts are open");
		push.putExtra("group_id", "1");
		// sendBroadcast only queues the broadcast; idling the main looper delivers it.
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver does not handle the message itself: it starts a service, which is read back
		// here.
		Intent handedOn = shadowOf(app).getNextStartedService();
		assertEquals(com.calteren.valdifassa.GCMIntentService.class.getName(), handedOn.getComponent().getClassName());
		// Robolectric does not run started services by itself, so the service is built here and
		// given one start command with flags 0 and start id 1.
		Robolectric.buildService(com.calteren.valdifassa.GCMIntentService.class, handedOn).create().startCommand(0, 1);
		final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Val di Fassa", shadowOf(notification).getContentTitle());
		assertEquals("The lifts are open", shadowOf(notification).getContentText());

		// Its tap opens NewsActivity with the row as a String (MenuScreensTest opens it so).
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(NewsActivity.class.getName(), tap.getComponent().getClassName());
		// "1" is the push's link extra, passed on as the row.
		assertEquals("1", tap.getStringExtra("news_row"));
		assertEquals("The lifts are open", tap.getStringExtra("title"));
	}
}
