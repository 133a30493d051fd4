/*
 * Checks which leaves Amerigo suggests from a guide saved through DataManager.saveCategory. Each
 * test resets process state with StartedApp.newProcess and builds a small guide whose leaves
 * differ only in latitude along one longitude. It then compares the titles in suggestion order.
 * The first test has one leaf for each reason a leaf can be left out. The second checks that the
 * weather set on the application moves matching leaves up.
 */
package com.calteren.wamiAPP.amerigo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.calteren.wamiAPP.StartedApp;
import com.calteren.wamiAPP.json.category.ExtraFields.WeatherCondition;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.update.DataManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import settings.General;

@RunWith(RobolectricTestRunner.class)
public class AmerigoTest {

	/** A leaf of rank a that Amerigo may suggest, north of the default centre 46.47619, 11.7715. */
	private static String leaf(int id, int parent, String title, String latitude, String more) {
		// more is spliced in before the closing brace, so it must begin with a comma. A key
		// repeated there, such as rank or amerigable, appears twice, and the expected titles show
		// that the later value applies.
		return "{\"id\":" + id + ",\"parent_id\":" + parent + ",\"title\":\"" + title + "\",\"cat_type\":\"leaf\",\"leaf\":true,"
				+ "\"rank\":\"a\",\"amerigable\":true,\"color\":\"#000000\",\"extra_fields\":{\"latlon\":\"" + latitude + ",11.7715\"}" + more + "}";
	}

	@Test
	public void suggestsTheOpenRankALeavesAroundTheUserSponsoredFirstThenByDistance() {
		StartedApp.newProcess();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// no opening hours on any day of the week, all the year
		String closed = "[";
		for (int day = 0; day < 7; day++)
			closed += (day > 0 ? "," : "") + "{\"week_day\":" + day + ",\"o_hours\":[]}";
		closed += "]";
		String guide = "{\"itemChildren\":[{\"id\":2,\"parent_id\":1,\"title\":\"Places\",\"cat_type\":\"root\",\"leaf\":false,\"color\":\"#000000\",\"itemChildren\":["
				+ leaf(3, 2, "Farther", "46.4850", "") + ","
				+ leaf(4, 2, "Nearer", "46.4770", "") + ","
				+ leaf(5, 2, "Sponsored", "46.4900", ",\"sponsored\":true") + ","
				+ leaf(6, 2, "Closed", "46.4763", ",\"opening_periods\":[{\"name\":\"Never\",\"date_start\":\"01/01\",\"date_end\":\"12/31\",\"week_days\":" + closed + "}]") + ","
				+ leaf(7, 2, "Rank b", "46.4763", ",\"rank\":\"b\"") + ","
				+ leaf(8, 2, "Not amerigable", "46.4763", ",\"amerigable\":false") + ","
				+ leaf(9, 2, "Far away", "47.4763", "") + "]},"
				+ "{\"id\":10,\"parent_id\":1,\"title\":\"Turned off\",\"cat_type\":\"root\",\"leaf\":false,\"color\":\"#000000\",\"itemChildren\":["
				+ leaf(11, 10, "In a category turned off", "46.4763", "") + "]}]}";
		// Saving through DataManager is what makes the guide visible to Amerigo.getInstance below.
		DataManager.saveCategory(new ByteArrayInputStream(guide.getBytes(StandardCharsets.UTF_8)), activity);
		// the Amerigo settings: the user turned one category off
		new AmerigoPrefHelper(activity).changeOptionStatus("Turned off", 10);

		List<String> titles = new ArrayList<String>();
		for (ItemChildren ic : Amerigo.getInstance(activity).getSuggestedElements())
			titles.add(ic.getTitle());
		// Worked example: from latitude 46.47619, Nearer is about 0.0008 degrees away, Farther
		// 0.0088 and Sponsored 0.0138, yet Sponsored comes first. Closed, Rank b and Not
		// amerigable sit closest at 46.4763 but are excluded, and Far away lies a whole degree
		// north.
		assertEquals(Arrays.asList("Sponsored", "Nearer", "Farther"), titles);
	}

	@Test
	public void theWeatherTheUserSetRaisesTheLeavesSuggestedForIt() {
		StartedApp.newProcess();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String guide = "{\"itemChildren\":[{\"id\":2,\"parent_id\":1,\"title\":\"Places\",\"cat_type\":\"root\",\"leaf\":false,\"color\":\"#000000\",\"itemChildren\":["
				+ leaf(3, 2, "Nearer", "46.4770", "") + ","
				+ leaf(4, 2, "For bad weather", "46.4800", "").replace("11.7715\"}", "11.7715\",\"weather\":[1]}") + ","
				+ leaf(5, 2, "Farther", "46.4850", "") + "]}]}";
		DataManager.saveCategory(new ByteArrayInputStream(guide.getBytes(StandardCharsets.UTF_8)), activity);

		// With no weather set, the order follows distance alone.
		assertEquals(Arrays.asList("Nearer", "For bad weather", "Farther"), suggestions(activity));
		((General) activity.getApplication()).weatherDefinedByUser = WeatherCondition.NICE_WEATHER;
		// Nice weather leaves the distance order unchanged; only bad weather moves the leaf marked
		// for it ahead of Nearer.
		assertEquals(Arrays.asList("Nearer", "For bad weather", "Farther"), suggestions(activity));
		((General) activity.getApplication()).weatherDefinedByUser = WeatherCondition.BAD_WEATHER;
		assertEquals(Arrays.asList("For bad weather", "Nearer", "Farther"), suggestions(activity));
	}

	private static List<String> suggestions(Activity activity) {
		List<String> titles = new ArrayList<String>();
		for (ItemChildren ic : Amerigo.getInstance(activity).getSuggestedElements())
			titles.add(ic.getTitle());
		return titles;
	}
}
