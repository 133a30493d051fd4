/*
 * Tests the events, news and weather screens under the large-land qualifier, where each shows its
 * items in a horizontal TwoWayView. open() taps a home drawer entry and builds the activity that
 * its intent names. rows() and waitFor poll until a list reaches the expected size, because
 * loading from the stub server is asynchronous. offline() cuts off both the reported network and
 * the HTTP requests, and the offline test undoes the second with CookieHandler.setDefault(null).
 */
package com.calteren.wamiAPP;

import static com.calteren.wamiAPP.EventsAndNewsTest.tapDrawerEntry;
import static com.calteren.wamiAPP.EventsAndNewsTest.text;
import static com.calteren.wamiAPP.EventsAndNewsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calteren.wamiAPP.CustomUI.TabList;
import com.calteren.wamiAPP.adapter.TwoWayView;

import java.io.IOException;
import java.net.ConnectException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Events, news and weather on a tablet in landscape: their horizontal lists, from the home
 * screen's drawer, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large-land")
public class TabletListsTest {

	private static TwoWayView horizontal(Activity screen) {
		// The horizontal list of the tablet layout.
		return (TwoWayView) screen.findViewById(R.id.horizontalList);
	}

	/** Opens the screen of the home screen's drawer entry with this title. */
	static Activity open(MainActivityCityB home, String entry) throws Exception {
		Intent intent = tapDrawerEntry(home, entry);
		// The screen's class comes from the intent's component, so one helper serves every entry.
		Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		// Lets the screen's posted work run once.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** Runs the UI thread until the horizontal list shows this many rows. */
	private static TwoWayView rows(Activity screen, int count) throws Exception {
		// Waits on the child count, which counts rows laid out on screen rather than adapter
		// items.
		waitFor(() -> horizontal(screen).getChildCount() == count);
		return horizontal(screen);
	}

	@Test
	public void eventsNewsAndWeatherShowInHorizontalLists() throws Exception {
		MainActivityCityB home = StartedApp.start();

		// Events: the Wednesday's two events side by side; a tap opens the event's detail
		Activity events = open(home, "Events");
		TabList tabs = (TabList) events.findViewById(R.id.indicator);
		// The dates arrive with the events' load, and the tab strip has none until then.
		waitFor(() -> tabs.getListItems() != null && !tabs.getListItems().isEmpty());
		List<Date> dates = tabs.getListItems();
		Calendar day = Calendar.getInstance();
		int wednesday = 0;
		// Steps through the dates from the first until one falls on a Wednesday, leaving wednesday
		// at that date's index, for example 2 when the list starts on a Monday.
		for (day.setTime(dates.get(0)); day.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY; day.setTime(dates.get(++wednesday)))
			;
		((ViewGroup) tabs.getChildAt(0)).getChildAt(wednesday).performClick();
		TwoWayView eventRows = rows(events, 2);
		// On this layout the vertical list is hidden.
		assertEquals(View.GONE, events.findViewById(android.R.id.list).getVisibility());
		assertEquals("Ladin market", text(eventRows.getChildAt(0), R.id.eventTitle));
		// Tapping the second event opens its detail; the title is read from a detail activity
		// built from that intent.
		eventRows.performItemClick(eventRows.getChildAt(1), 1, 1);
		Intent detail = shadowOf(events).getNextStartedActivity();
		assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Guided museum tour", text(Robolectric.buildActivity(EventDetailActivity.class, detail).setup()
				.get().getWindow().getDecorView(), R.id.eventDetail_title));

		// News: the rows side by side; after a push opens the screen, its row is the one marked
		Activity news = open(home, "News");
		assertEquals("Lifts open", text(rows(news, 3).getChildAt(1), R.id.eventTitle));
		// as the push's notification opens it (EventsAndNewsTest)
		Intent push = new Intent(home, NewsActivity.class).putExtra("news_row", "1").putExtra("title", "The lifts are open");
		// A screen opened by the push first shows the detail of row 1.
		NewsActivity pushed = Robolectric.buildActivity(NewsActivity.class, push).setup().get();
		waitFor(() -> "Lifts open".equals(text(pushed.getWindow().getDecorView(), R.id.newsDetail_title)));
		// Back returns to the list, where only the pushed row 1 shows its badge.
		pushed.onBackPressed();
		TwoWayView newsRows = rows(pushed, 3);
		for (int i = 0; i < 3; i++)
			assertEquals(i == 1 ? View.VISIBLE : View.GONE, newsRows.getChildAt(i).findViewById(R.id.txtBadgeNotification).getVisibility());

		// Weather: a card per city with its tiles and five days; complete forecast opens its page
		Activity weather = open(home, "Weather");
		// The first card is the Pozza di Fassa one; child 4 of days_forecast is the fifth day.
		View pozza = rows(weather, 2).getChildAt(0);
		assertEquals("Pozza di Fassa", text(pozza, R.id.txt_weather_item_city));
		assertEquals("Humidity: 62%", text(pozza, R.id.txt_weather_item_humidity));
		assertEquals("Max 8° - Min -3°", text(pozza, R.id.txt_weather_item_temperature));
		assertEquals("Sunrise: 6:41 am", text(pozza, R.id.txt_weather_item_sunrise));
		assertEquals("10°", text(((LinearLayout) pozza.findViewById(R.id.days_forecast)).getChildAt(4), R.id.txt_weather_item_max_day_forecast));
		pozza.findViewById(R.id.btn_weather_item_complete_forecast).performClick();
		// The complete forecast opens the external web page with that city's forecast address in
		// "url".
		Intent forecast = shadowOf(weather).getNextStartedActivity();
		assertEquals(WebExternalActivity.class.getName(), forecast.getComponent().getClassName());
		assertEquals("http://weather.yahooapis.com/forecastrss?w=7100001&u=c", forecast.getStringExtra("url"));
		// °F loads the cards again in that unit
		WeatherTest.touch(weather.findViewById(R.id.btn_weather_fahrenheit));
		// Waits for both cards to be laid out again and for the first to show its degrees in
		// Fahrenheit.
		waitFor(() -> horizontal(weather).getChildCount() == 2
				&& "43°".equals(text(horizontal(weather).getChildAt(0), R.id.txt_weather_degree)));
	}

	/** Turns the network off until CookieHandler.setDefault(null). */
	static void offline() {
		Context app = RuntimeEnvironment.getApplication();
		// Clears the reported network, so the screens' connectivity checks see none.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// the news list downloads without asking for the network, and the stub server is still
		// there: a cookie handler that fails every request stands in for the missing connection
		CookieHandler.setDefault(new CookieHandler() {
			@Override
			public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) throws IOException {
				// Each request fails when the connection asks the handler for cookies before
				// sending.
				throw new ConnectException("no network");
			}

			@Override
			public void put(URI uri, Map<String, List<String>> headers) {
			}
		});
	}

	@Test
	public void offlineEachListSaysSoInItsHeader() throws Exception {
		MainActivityCityB home = StartedApp.start();
		// the events seen once online, so that offline the dates and the day's events come from the cache
		Activity online = open(home, "Events");
		// Waits for rows to show, so the cache holds the events before the network goes.
		waitFor(() -> horizontal(online).getChildCount() > 0);
		offline();
		// The cookie handler is global to the JVM; finally restores it even when an assertion
		// fails, or later tests would lose the stub server.
		try {
			for (String entry : new String[] { "Events", "News", "Weather" }) {
				View header = open(home, entry).findViewById(R.id.ll_header);
				// entry is passed as the assertion message, so a failure names the screen whose
				// header did not show the error.
				waitFor(() -> header.findViewById(R.id.txtView_errore_header).getVisibility() == View.VISIBLE);
				assertEquals(entry, "No network connection", text(header, R.id.txtView_errore_header));
				assertTrue(entry, header.isShown());
			}
		} finally {
			CookieHandler.setDefault(null);
		}
	}
}
