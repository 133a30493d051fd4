/*
 * Starts the app from its launcher and checks what the home screen shows on a phone and on a
 * landscape tablet: the title, the drawer or sidebar, the suggestions, the files written by the
 * update, the home map and its pins. Two tests move a controlled clock and then simulate a GPS
 * position, so that the museum closes and the suggestions and the pins change together. The static
 * helpers below turn adapters into lists of ItemChildren and titles, and the sibling tests in this
 * package reuse them. Each test that sets the clock resets the DateTimeUtils singleton in a
 * finally block, so the real clock returns even when an assertion fails.
 */
package com.calteren.wamiAPP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calteren.wamiAPP.fragments.NewEditorDialogFragment;
import com.calteren.wamiAPP.fragments.OfflineMapFragment;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.json.category.OpeningStatusTest;
import com.calteren.wamiAPP.maps.CustomMapView;
import com.calteren.wamiAPP.utils.DateTimeUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.android.models.AbsMapView;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start of the app from its launcher against the stub server (stubs/with-server), printing
 * what the home screen shows: its title, the drawer entries and the suggestions.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void theLauncherLoadsTheGuideFromTheServerAndShowsItsHomeScreen() throws Exception {
		MainActivityCityB home = StartedApp.start();

		// The title lives in the action bar's custom view, not in the activity title.
		String title = ((TextView) home.getSupportActionBar().getCustomView().findViewById(R.id.title)).getText().toString();
		List<String> drawer = titles(((ListView) home.findViewById(R.id.left_drawer)).getAdapter());
		List<ItemChildren> suggestions = items(((ListView) home.findViewById(android.R.id.list)).getAdapter());
		// Printed so a run shows what the home screen held, even when an assertion below fails.
		System.out.println("Home screen: " + title);
		System.out.println("Drawer: " + String.join(", ", drawer));
		System.out.println("Suggestions: " + String.join(", ", titles(suggestions)));

		assertEquals("Val di Fassa", title);
		// the drawer lists the guide's top level as the server gives it
		JSONArray top = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/guide.json")),
				StandardCharsets.UTF_8)).getJSONArray("itemChildren");
		List<String> served = new ArrayList<String>();
		for (int i = 0; i < top.length(); i++)
			served.add(top.getJSONObject(i).getString("title"));
		// List equality, so the drawer must keep the server's order as well as its titles.
		assertEquals(served, drawer);
		// the suggestions: open rank a leaves near the default centre, the always open square among them
		assertTrue(titles(suggestions).contains("Village square"));
		// Every suggestion must be a leaf of rank 'a' that is open now, judged by the app's own
		// isOpen.
		for (ItemChildren ic : suggestions)
			assertTrue(ic.isLeaf() && ic.getRank() == 'a' && ic.isOpen(home));

		// the other files of the update, where the screens read them
		File files = home.getFilesDir();
		// Each name is a path under the app's files directory; the name is the failure message
		// when a file is missing.
		for (String name : new String[] { "info/cms_info.json", "other_guides/guides.json", "other_guides/fassa.png",
				"icon/museum.png", "original/museum.png", "markers/marker_culture.png" })
			assertTrue(name, new File(files, name).isFile());

		// the home map: loaded from the raw map file, centred in its area, a pin for each suggestion and the user
		AbsMapView map = ((OfflineMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map_frame)).getMapView();
		assertEquals(View.VISIBLE, map.getVisibility());
		BoundingBox area = map.getMapDatabase().getMapFileInfo().boundingBox;
		GeoPoint centre = map.getMapViewPosition().getCenter();
		// Strict inequalities: a centre lying on the edge of the map's bounding box fails.
		assertTrue(centre.latitude > area.minLatitude && centre.latitude < area.maxLatitude
				&& centre.longitude > area.minLongitude && centre.longitude < area.maxLongitude);
		// Both sides are sorted title lists that include "me", so only the set of pins counts, not
		// the order of the list.
		assertEquals(pinned((ListView) home.findViewById(android.R.id.list)), OfflineMapTest.pins(homeMap(home)));

		// the server has this version and needs no editor: neither popup shows
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(home.getSupportFragmentManager().findFragmentByTag(NewEditorDialogFragment.TAG));
		// one push registration
		assertEquals(1, registrations());
		assertFalse(home.isFinishing());
	}

	@Test
	public void aFixAfterTheStartBringsNewSuggestionsThatTheHomeMapPins() throws Exception {
		// a Wednesday before six, GPS on but no fix yet: the suggestions around the centre
		OpeningStatusTest.clock(2014, 12, 24, 17, 30);
		try {
			MainActivityCityB home = StartedApp.start();
			ListView list = (ListView) home.findViewById(android.R.id.list);
			// The list is sorted by String order, in which uppercase letters come before
			// lowercase, so "me" comes last.
			assertEquals(Arrays.asList("Ladin Museum", "Village square", "me"), pinned(list));
			CustomMapView map = homeMap(home);
			// The map adds its pins after the list is filled, so the test polls rather than
			// comparing at once.
			Accounts.waitFor(() -> OfflineMapTest.pins(map).equals(pinned(list)));

			// past six the museum has closed when the fix comes
			fixAfterSix(home);
			// The phone list replaces its suggestions by itself once the position arrives; only
			// the open square and the user remain.
			Accounts.waitFor(() -> pinned(list).equals(Arrays.asList("Village square", "me")));
			Accounts.waitFor(() -> OfflineMapTest.pins(map).equals(pinned(list)));
		} finally {
			// Clearing the singleton gives the real clock back to the tests that follow.
			ReflectionHelpers.setStaticField(DateTimeUtils.class, "singleton", null);
		}
	}

	@Test
	@Config(qualifiers = "large-land")
	public void onATabletInLandscapeTheHomeMapPinsTheGridAndItsNewSuggestionsOnceApplied() throws Exception {
		OpeningStatusTest.clock(2014, 12, 24, 17, 30);
		try {
			MainActivityCityB home = StartedApp.start();
			GridView grid = (GridView) home.findViewById(R.id.grid);
			// The tablet grid feeds the same pin comparison as the phone list, since pinned
			// accepts any AbsListView.
			assertEquals(Arrays.asList("Ladin Museum", "Village square", "me"), pinned(grid));
			CustomMapView map = homeMap(home);
			Accounts.waitFor(() -> OfflineMapTest.pins(map).equals(pinned(grid)));

			// past six the museum has closed when the fix comes: the grid offers the new suggestions
			fixAfterSix(home);
			// On the tablet the new suggestions are only offered: the grid keeps its old content
			// until this button is clicked.
			View apply = home.findViewById(R.id.btnNewAmerigoSuggestions);
			Accounts.waitFor(() -> apply.getVisibility() == View.VISIBLE);
			apply.performClick();
			// Checked at once after the click: the grid swaps its content synchronously, and only
			// the map is polled.
			assertEquals(Arrays.asList("Village square", "me"), pinned(grid));
			Accounts.waitFor(() -> OfflineMapTest.pins(map).equals(pinned(grid)));
		} finally {
			ReflectionHelpers.setStaticField(DateTimeUtils.class, "singleton", null);
		}
	}

	private static CustomMapView homeMap(MainActivityCityB home) {
		return (CustomMapView) ((OfflineMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map_frame)).getMapView();
	}

	/** At 18:30 of the same Wednesday, a GPS fix 1.1 km west of the Village square. */
	private static void fixAfterSix(MainActivityCityB home) {
		// Sets the clock to 18:30 before the location arrives, so the suggestions it triggers are
		// computed after the museum closes.
		OpeningStatusTest.clock(2014, 12, 24, 18, 30);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(46.4765);
		fix.setLongitude(11.7580);
		// Stamps the simulated reading with the current wall time as the reading's time.
		fix.setTime(System.currentTimeMillis());
		// Robolectric's location manager passes the reading to the listeners the app registered.
		shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** What the home map pins for this list: its suggestions and the user. */
	private static List<String> pinned(AbsListView suggestions) {
		// A copy, so adding "me" leaves the adapter's titles untouched.
		List<String> pinned = new ArrayList<String>(titles(suggestions.getAdapter()));
		pinned.add("me");
		// Sorting makes the comparison ignore order: titles [Village square, Ladin Museum] become
		// [Ladin Museum, Village square, me].
		Collections.sort(pinned);
		return pinned;
	}

	@Test
	@Config(qualifiers = "large-land")
	public void onATabletInLandscapeTheHomeShowsTheSidebarAndTheSuggestionsGrid() throws Exception {
		MainActivityCityB home = StartedApp.start();
		ListView sidebar = (ListView) home.findViewById(R.id.sidebar).findViewById(android.R.id.list);
		// The sidebar receives its adapter after start, so the test waits for it.
		Accounts.waitFor(() -> sidebar.getAdapter() != null);
		// the guide's top level without the drawer's own entries (group 1)
		assertEquals(Arrays.asList("Culture", "Outdoors", "Eating"), titles(sidebar.getAdapter()));
		// A null view is enough here: the click handler uses only the position, and row 0 is
		// Culture, whose route is [2].
		sidebar.performItemClick(null, 0, 0);
		Intent culture = shadowOf(home).getNextStartedActivity();
		assertEquals(OfflineNavigationActivity.class.getName(), culture.getComponent().getClassName());
		assertEquals(Arrays.asList(2), culture.getIntegerArrayListExtra("route"));

		GridView grid = (GridView) home.findViewById(R.id.grid);
		List<ItemChildren> suggestions = items(grid.getAdapter());
		assertTrue(titles(suggestions).contains("Village square"));
		grid.performItemClick(null, 0, 0);
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(OfflineFinalPageActivity.class.getName(), page.getComponent().getClassName());
		// a cell's controls: no map button (the list it slides is the phone's), and Details opens the page
		shadowOf(grid).populateItems();
		View cell = grid.getChildAt(0);
		assertNull(cell.findViewById(R.id.navigate));
		cell.findViewById(R.id.details).performClick();
		Intent details = shadowOf(home).getNextStartedActivity();
		assertEquals(OfflineFinalPageActivity.class.getName(), details.getComponent().getClassName());
		// The details button hands over the same suggestion as the grid's first item, compared by
		// id.
		assertEquals(suggestions.get(0).getId(), ((ItemChildren) details.getParcelableExtra("itemChildren")).getId());
		// the suggestion settings are in the action bar here, the list header being the phone's
		assertTrue(shadowOf(home).clickMenuItem(2));
		assertEquals(AmerigoSettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// the drawer opened and closed: the content slides left by the sidebar's width, which hides, and back
		DrawerLayout layout = (DrawerLayout) home.findViewById(R.id.drawer_layout);
		View content = home.findViewById(R.id.content_frame);
		int width = home.findViewById(R.id.sidebar).getWidth();
		assertTrue(width > 0);
		layout.openDrawer(Gravity.LEFT);
		settleDrawer(layout);
		// Reads mToXValue, the target x of the content's translate animation, by reflection; it
		// must equal minus the sidebar width exactly.
		assertEquals(-width, (float) ReflectionHelpers.getField(content.getAnimation(), "mToXValue"), 0);
		assertEquals(View.INVISIBLE, home.findViewById(R.id.sidebar).getVisibility());
		layout.closeDrawer(Gravity.LEFT);
		settleDrawer(layout);
		// the slide back has ended and left the content where it lies
		assertNull(content.getAnimation());
		assertEquals(View.VISIBLE, home.findViewById(R.id.sidebar).getVisibility());
	}

	/** Lets the drawer's slide run to its end, as drawing the screen would. */
	private static void settleDrawer(DrawerLayout layout) {
		// 50 steps of 20 ms run one second of main looper time, calling computeScroll after each
		// step to move the drawer as a frame would.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			layout.computeScroll();
		}
	}

	/** The push registrations started, as the service intents the app sent. */
	static int registrations() {
		int registrations = 0;
		// Counts only intents with the C2DM register action; other services the app started are
		// ignored.
		for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices())
			if ("com.google.android.c2dm.intent.REGISTER".equals(started.getAction()))
				registrations++;
		return registrations;
	}

	/**
	 * Keeps only the rows that are ItemChildren, so headers or rows of other types in the adapter
	 * are skipped.
	 */
	static List<ItemChildren> items(Adapter adapter) {
		List<ItemChildren> items = new ArrayList<ItemChildren>();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof ItemChildren)
				items.add((ItemChildren) adapter.getItem(i));
		return items;
	}

	static List<String> titles(Adapter adapter) {
		return titles(items(adapter));
	}

	static List<String> titles(List<ItemChildren> items) {
		List<String> titles = new ArrayList<String>();
		for (ItemChildren ic : items)
			titles.add(ic.getTitle());
		return titles;
	}
}
