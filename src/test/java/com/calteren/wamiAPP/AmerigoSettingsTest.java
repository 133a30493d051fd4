/*
 * Drives the settings screen from the home screen and checks that, after going back, each choice
 * is stored and the home suggestions are rebuilt from it. The home activity is paused and stopped
 * while the settings run and is restarted after back, so the lifecycle follows the order Android
 * uses when one screen covers another. The test then reads the category switches, the weather and
 * the accuracy back from the application object, the location preferences, the Amerigo preference
 * helper and the new suggestion list.
 */
package com.calteren.wamiAPP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.calteren.wamiAPP.amerigo.AmerigoPrefHelper;
import com.calteren.wamiAPP.json.category.ExtraFields.WeatherCondition;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.location.LocationPreferences;
import com.calteren.wamiAPP.location.LocationPreferences.LocationAccuracy;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import settings.General;

/**
 * The Amerigo settings, opened from the home screen's header: the new settings reach the home
 * suggestions when the user goes back.
 */
@RunWith(RobolectricTestRunner.class)
public class AmerigoSettingsTest {

	@Test
	public void theSettingsChosenReachTheHomeSuggestionsOnBack() throws Exception {
		MainActivityCityB home = StartedApp.start();
		final ListView suggestions = (ListView) home.findViewById(android.R.id.list);
		// Kept so the test can tell, by reference, when home installs a new adapter after it
		// resumes.
		final ListAdapter before = suggestions.getAdapter();
		home.findViewById(R.id.settings).performClick();
		// The settings activity is built from the very intent home started, so it receives
		// whatever extras the header button put there.
		ActivityController<AmerigoSettingsActivity> settings = Robolectric.buildActivity(AmerigoSettingsActivity.class,
				shadowOf(home).getNextStartedActivity());
		StartedApp.home.pause().stop();
		settings.setup();

		// the guide's categories that the filter knows
		GridView grid = (GridView) settings.get().findViewById(R.id.typology_grid);
		// Without populating, the grid has no child cells, and getChildAt would return null for
		// the clicks below.
		shadowOf(grid).populateItems();
		assertEquals(Arrays.asList("Culture", "Outdoors", "Eating"), AppStartTest.titles(grid.getAdapter()));
		// Eating (62) and Outdoors (6) off, then Eating on again: whole ids count, not their digits
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		settings.get().findViewById(R.id.icon_bad_weather).performClick();
		((RadioButton) settings.get().findViewById(R.id.rdbtnHighPrecision)).setChecked(true);
		settings.get().onBackPressed();
		StartedApp.home.restart().start().resume();

		// The suggestions are rebuilt asynchronously after resume, so the test waits for the
		// adapter object to change rather than reading it at once.
		ScreenTestBase.waitFor(() -> suggestions.getAdapter() != before);
		assertEquals(WeatherCondition.BAD_WEATHER, ((General) home.getApplication()).weatherDefinedByUser);
		assertEquals(LocationAccuracy.HIGH_ACCURACY, LocationPreferences.getAccuracy(home));
		// The stored root ids are the categories switched off: Eating off, Outdoors off, Eating on
		// leaves only Outdoors.
		assertArrayEquals(new int[] { 6 }, new AmerigoPrefHelper(home).getRootIDs());
		assertTrue(AppStartTest.titles(suggestions.getAdapter()).contains("Village square"));
		// The rebuilt list must hold no suggestion under the switched-off root; the title is the
		// failure message.
		for (ItemChildren ic : AppStartTest.items(suggestions.getAdapter()))
			assertFalse(ic.getTitle(), "Outdoors".equals(ic.getRootName()));
	}
}
