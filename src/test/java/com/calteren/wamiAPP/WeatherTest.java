/*
 * Checks the weather screen against the stub server's two cities: the city cards, one city's
 * detail, the unit buttons and the screen shown without a network. Data arrives asynchronously, so
 * cards is the shared wait. It idles the main looper and sleeps until the list fragment's adapter
 * holds two entries and the first card shows the expected degrees. loadGuide builds the drawer
 * entry's intent directly from the offline guide, which lets two tests skip the home screen. The
 * first test reaches the same screen through the drawer.
 */
package com.calteren.wamiAPP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.NavUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.calteren.wamiAPP.fragments.WeatherDetailFragment;
import com.calteren.wamiAPP.fragments.WeatherListFragment;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.update.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The weather screen from the home screen's drawer entry [weather], on the stub server's two
 * cities.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	/**
	 * loadGuide sets this field, so any test that uses it must call loadGuide first.
	 */
	private Intent fromDrawer;

	/** The intent of the drawer's [weather] entry, on the raw guide the offline update loads. */
	private void loadGuide() {
		// This bare activity only serves as the context for reading the offline guide and building
		// the intent.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DataManager.retrieveOfflineCategoryJSON(host);
		// Takes the first item tagged [weather]; get(0) throws if the guide has none.
		ItemChildren entry = ItemChildren.getItemChildrenWithTag(host, "[weather]").get(0);
		fromDrawer = new Intent(host, WeatherActivity.class).putExtra("itemChildren", entry);
	}

	private static WeatherListFragment list(WeatherActivity a) {
		// The list is a fragment declared in the layout, so it is found by its view id.
		return (WeatherListFragment) a.getSupportFragmentManager().findFragmentById(R.id.weather_list_fragment);
	}

	/** Runs the UI thread until the list holds a card per city, the first showing these degrees. */
	private static ListView cards(WeatherActivity a, String firstDegree) throws InterruptedException {
		ListView lv = list(a).getListView();
		// Tries up to 200 rounds of 25 ms, about five seconds, before failing.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (list(a).getListAdapter() != null && list(a).getListAdapter().getCount() == 2) {
				// Robolectric does not lay out the list, so populateItems creates its child views.
				// Without it, getChildAt returns null.
				shadowOf(lv).populateItems();
				// The adapter holds two cities, yet the tests read children 1 and 2, so child 0 is
				// not a city card and the first city is child 1.
				if (text(lv.getChildAt(1), R.id.txt_weather_degree).equals(firstDegree))
					return lv;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no cards in " + firstDegree);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void touch(View button) {
		// Dispatches a raw down and up pair at the same instant at point 0,0. This sends the
		// button through its touch handling rather than only its click listener.
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void theCitiesShowAsCardsAndACityOpensItsDetailAndCompleteForecast() throws Exception {
		MainActivityCityB home = StartedApp.start();
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		// The loop does not stop at the first match, so every drawer entry whose subtitle is
		// [weather] gets clicked.
		for (int i = 0; i < drawer.getCount(); i++)
			if (drawer.getItemAtPosition(i) instanceof ItemChildren
					&& "[weather]".equals(((ItemChildren) drawer.getItemAtPosition(i)).getSubtitle()))
				drawer.performItemClick(null, i, i);
		Intent fromHome = shadowOf(home).getNextStartedActivity();
		WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, fromHome).setup().get();
		assertEquals("Weather", ((TextView) weather.getSupportActionBar().getCustomView().findViewById(R.id.title))
				.getText().toString());
		// 6° is the first city in Celsius; the unit test below expects 43° for the same city in
		// Fahrenheit.
		ListView lv = cards(weather, "6°");

		View pozza = lv.getChildAt(1);
		assertEquals("Pozza di Fassa", text(pozza, R.id.txt_weather_item_city));
		assertEquals("Partly cloudy", text(pozza, R.id.txt_weather_condition));
		assertEquals("Canazei", text(lv.getChildAt(2), R.id.txt_weather_item_city));
		assertEquals("-1°", text(lv.getChildAt(2), R.id.txt_weather_degree));

		// Tapping the first card hides the list fragment and shows the detail fragment within the
		// same activity. Idling the looper lets that fragment transaction run.
		lv.performItemClick(pozza, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		WeatherDetailFragment detail = (WeatherDetailFragment) weather.getSupportFragmentManager()
				.findFragmentById(R.id.weather_detail_fragment);
		assertTrue(list(weather).isHidden());
		assertTrue(detail.isVisible());
		View d = detail.getView();
		assertEquals("Humidity: 62%", text(d, R.id.txt_weather_item_humidity));
		assertEquals("Max 8° - Min -3°", text(d, R.id.txt_weather_item_temperature));
		assertEquals("Wind: SSW 8 km/h", text(d, R.id.txt_weather_item_wind));
		assertEquals("Sunrise: 6:41 am", text(d, R.id.txt_weather_item_sunrise));
		LinearLayout days = (LinearLayout) d.findViewById(R.id.days_forecast);
		assertEquals("10°", text(days.getChildAt(4), R.id.txt_weather_item_max_day_forecast));

		// The button opens the full forecast in WebExternalActivity, passing the address in the
		// url extra.
		d.findViewById(R.id.btn_weather_item_complete_forecast).performClick();
		Intent forecast = shadowOf(weather).getNextStartedActivity();
		assertEquals(WebExternalActivity.class.getName(), forecast.getComponent().getClassName());
		assertEquals("http://weather.yahooapis.com/forecastrss?w=7100001&u=c", forecast.getStringExtra("url"));

		// Back first returns from the detail to the list inside the same activity rather than
		// leaving it.
		weather.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list(weather).isVisible());

		// the action bar's Up goes back to the home screen, the manifest's parent of this one
		weather.onOptionsItemSelected(new ActionMenuItem(weather, 0, android.R.id.home, 0, 0, "Up"));
		// Only the parent intent is checked, not that anything was started or finished.
		assertEquals(home.getComponentName(), NavUtils.getParentActivityIntent(weather).getComponent());
	}

	@Test
	public void theUnitButtonsReloadTheCardsInThatUnit() throws Exception {
		loadGuide();
		WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, fromDrawer).setup().get();
		cards(weather, "6°");
		View fahrenheit = weather.findViewById(R.id.btn_weather_fahrenheit);

		// Worked example: 6°C is 42.8°F, shown as 43°, and -1°C is 30.2°F, shown as 30°. cards
		// waits until the reload has replaced the Celsius readings.
		touch(fahrenheit);
		ListView lv = cards(weather, "43°");
		assertEquals("30°", text(lv.getChildAt(2), R.id.txt_weather_degree));
		assertTrue(fahrenheit.isPressed());

		touch(weather.findViewById(R.id.btn_weather_celsius));
		cards(weather, "6°");
		// Touching Celsius clears the pressed state that marked Fahrenheit as the chosen unit.
		assertFalse(fahrenheit.isPressed());
	}

	@Test
	public void withoutNetworkItSaysSo() throws Exception {
		loadGuide();
		Context app = RuntimeEnvironment.getApplication();
		// The network is removed before the activity is built, so its very first connectivity
		// check already finds no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, fromDrawer).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		ListView lv = list(weather).getListView();
		// Creates the list's header views before the error text is read.
		shadowOf(lv).populateItems();
		TextView error = (TextView) weather.findViewById(R.id.txtView_errore_header);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals("No network connection", error.getText().toString());
		assertEquals(View.GONE, weather.findViewById(R.id.ll_weather_degree_unit_select).getVisibility());
		// A null adapter counts as an empty list, so either way no cards are shown.
		assertEquals(0, list(weather).getListAdapter() == null ? 0 : list(weather).getListAdapter().getCount());
	}
}
