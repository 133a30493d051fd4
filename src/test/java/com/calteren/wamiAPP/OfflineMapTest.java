/*
 * Robolectric tests of the offline map, checking which places get pins, what a pin's balloon shows
 * and opens, and where the map centres. They cover three screens: a category screen opened from
 * the drawer, the custom map screen built from a list of points, and the search screen's map. The
 * helpers load the guide into a plain host activity, look up items by id, reach the CustomMapView
 * through its OfflineMapFragment, read the pins as sorted titles and tap markers until a given
 * balloon opens. The map fills in asynchronously, so each test polls with ScreenTestBase.waitFor
 * for the expected pin count before it asserts anything.
 */
package com.calteren.wamiAPP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calteren.wamiAPP.fragments.OfflineMapFragment;
import com.calteren.wamiAPP.helper.NavigationActivityHelper;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.maps.CustomMapView;
import com.calteren.wamiAPP.maps.CustomMarker;
import com.calteren.wamiAPP.maps.Snippet;
import com.calteren.wamiAPP.update.DataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.android.maps.overlay.ListOverlay;
import org.mapsforge.android.maps.overlay.Overlay;
import org.mapsforge.android.maps.overlay.OverlayItem;
import org.mapsforge.core.model.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The offline map: its pins and their balloons in category browsing (from the launcher), and the
 * rules under them on the map of a rank b search result and of the search results, with the raw
 * guide.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapTest {

	/**
	 * Set only by loadGuide, so a test must call loadGuide before item() uses this as its Context.
	 */
	private Activity host;

	/** The raw guide, loaded as the offline update does. */
	private void loadGuide() {
		// setup() runs the activity through create, start and resume, so it can serve as a Context
		// for the data layer.
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// Item lookups only find ids after this has stored the guide's category data.
		DataManager.retrieveOfflineCategoryJSON(host);
	}

	private ItemChildren item(int id) {
		// Ids go in as strings; an unknown id gives an empty list, and get(0) then throws
		// IndexOutOfBoundsException.
		return ItemChildren.getItemChildren(host, new String[] { String.valueOf(id) }).get(0);
	}

	private static CustomMapView map(FragmentActivity screen, int fragment) {
		// The fragment id differs by screen: map_fragment on category and custom map screens,
		// offline_map_fragment on the search screen.
		return (CustomMapView) ((OfflineMapFragment) screen.getSupportFragmentManager().findFragmentById(fragment)).getMapView();
	}

	/** The titles of the places pinned on the map, sorted; "me" for the user's own pin. */
	static List<String> pins(CustomMapView map) {
		List<String> pins = new ArrayList<String>();
		// Iterates a copy of the overlay list, so overlays added while the map loads cannot change
		// the list mid-loop; every overlay is cast to ListOverlay and every item to CustomMarker.
		for (Overlay overlay : new ArrayList<Overlay>(map.getOverlays()))
			for (OverlayItem item : ((ListOverlay) overlay).getOverlayItems()) {
				Snippet snippet = ((CustomMarker) item).getSnippet();
				pins.add(snippet == null ? "me" : snippet.getTitle());
			}
		// Sorting makes the result independent of the order the overlays were added; "me" sorts
		// last because lowercase letters follow uppercase ones, e.g. "Village square" comes before
		// "me".
		Collections.sort(pins);
		return pins;
	}

	/** Taps the pins on screen until the balloon shows this title, and returns the balloon. */
	private static View tapPin(CustomMapView map, String title) {
		// Snapshot the layer's children before clicking: a click adds the balloon to this same
		// layer, which is why the balloon is read as the last child.
		ViewGroup layer = map.getMarkerView();
		List<View> onScreen = new ArrayList<View>();
		for (int i = 0; i < layer.getChildCount(); i++)
			onScreen.add(layer.getChildAt(i));
		for (View pin : onScreen) {
			pin.performClick();
			// The title view is null until some balloon is showing, and a non-matching title just
			// moves on to the next pin.
			TextView shown = (TextView) layer.findViewById(R.id.title);
			if (shown != null && shown.getText().toString().equals(title))
				return layer.getChildAt(layer.getChildCount() - 1);
		}
		// Reached only when every pin on screen was tapped without showing this title.
		throw new AssertionError("no pin on screen opens " + title);
	}

	/** Gives the phone a fresh network fix. */
	private static void locate(double latitude, double longitude) {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		// A 20 m accuracy and the current time make the fix count as recent and precise.
		here.setAccuracy(20);
		here.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled first, so the simulated fix is reported by an active provider.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).simulateLocation(here);
	}

	/**
	 * Whether the category list is down is kept in a static field: each test starts and ends with
	 * it up, as a new process would.
	 */
	@Before
	@After
	public void listUp() {
		// Runs both before and after each test, so a test that slid the list down cannot leave the
		// next one starting with it down.
		NavigationActivityHelper.listDown = false;
	}

	@Test
	public void aCategoryMapPinsItsPlacesAndAPinsBalloonOpensItsLeaf() throws Exception {
		ActivityController<OfflineNavigationActivity> culture = Robolectric.buildActivity(OfflineNavigationActivity.class,
				Accounts.tap(StartedApp.start(), R.id.left_drawer, "Culture")).setup();
		final CustomMapView map = map(culture.get(), R.id.map_fragment);
		// Four pins means three places plus the user's own pin.
		ScreenTestBase.waitFor(() -> pins(map).size() == 4);

		// the leaves with a position (not the text leaf) and the user
		assertEquals(Arrays.asList("Ladin Museum", "Parish church", "Village square", "me"), pins(map));
		View balloon = tapPin(map, "Ladin Museum");
		assertEquals("Strada de Sent Jan 1, Pozza", ((TextView) balloon.findViewById(R.id.address)).getText().toString());
		assertEquals(View.VISIBLE, balloon.findViewById(R.id.thumbnail).getVisibility());
		// Tapping the balloon itself, not the pin, starts the leaf page for that place.
		balloon.performClick();
		Intent leaf = shadowOf(culture.get()).getNextStartedActivity();
		assertEquals(OfflineFinalPageActivity.class.getName(), leaf.getComponent().getClassName());
		assertEquals(3, ((ItemChildren) leaf.getParcelableExtra("itemChildren")).getId());

		// back on the category, the map is loaded again
		culture.pause().stop().restart().start().resume();
		final CustomMapView again = map(culture.get(), R.id.map_fragment);
		ScreenTestBase.waitFor(() -> pins(again).size() == 4);
		// a tap on the map slides the list down
		final View list = culture.get().findViewById(android.R.id.list);
		// The list starts at the top of its parent, so any positive top after the tap means it
		// slid down.
		assertEquals(0, list.getTop());
		again.performClick();
		ScreenTestBase.waitFor(() -> list.getTop() > 0);
	}

	@Test
	public void onlyPlacesInsideTheMapFileGetPinsAndABranchPinsItsLeaves() throws Exception {
		loadGuide();
		// the square moved south of the map file's area
		ItemChildren outside = item(13);
		// Latitude 46.2 lies south of the map file's area, so this item must get no pin.
		outside.getExtraFields().setLatLon("46.2000,11.7718");
		ArrayList<ItemChildren> points = new ArrayList<ItemChildren>(Arrays.asList(item(3), outside, item(10)));
		OfflineCustomMapActivity screen = Robolectric.buildActivity(OfflineCustomMapActivity.class,
				new Intent(host, OfflineCustomMapActivity.class).putParcelableArrayListExtra("points", points)).setup().get();
		final CustomMapView map = map(screen, R.id.map_fragment);
		// Three pins means the two places inside the area plus the user.
		ScreenTestBase.waitFor(() -> pins(map).size() == 3);

		assertEquals(Arrays.asList("Ladin Museum", "Ski school", "me"), pins(map));
	}

	@Test
	public void theBalloonOfARankBSearchResultOpensNoLeaf() throws Exception {
		loadGuide();
		// as SearchFragment opens a rank b result
		Intent intent = new Intent(host, OfflineCustomMapActivity.class);
		// The title extra becomes the action bar title asserted below.
		intent.putExtra("title", "Parish church");
		intent.putParcelableArrayListExtra("points", new ArrayList<ItemChildren>(Arrays.asList(item(4))));
		OfflineCustomMapActivity screen = Robolectric.buildActivity(OfflineCustomMapActivity.class, intent).setup().get();
		final CustomMapView map = map(screen, R.id.map_fragment);
		ScreenTestBase.waitFor(() -> map.getMarkerView().getChildCount() > 0);

		assertEquals("Parish church", ScreenTestBase.barTitle(screen));
		// With a single point the map centres on that point's latitude.
		assertEquals(46.4751, map.getMapViewPosition().getCenter().latitude, 1e-6);
		tapPin(map, "Parish church").performClick();
		// A null next intent means the balloon click started no activity.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void theMapCentresOnTheUserInsideTheMapAreaElseOnTheDefaultCentre() throws Exception {
		loadGuide();
		// the search results' map centres itself automatically, without moving the centre after
		locate(46.4765, 11.7580);
		// A fix inside the map area becomes the centre.
		assertCentre(46.4765, 11.7580, searchMapCentre());
		// west of the map file's area
		locate(46.4983, 11.3548);
		// A fix outside the area leaves the map on its default centre.
		assertCentre(46.47619, 11.7715, searchMapCentre());
	}

	private static void assertCentre(double latitude, double longitude, GeoPoint centre) {
		// A 1e-9 tolerance makes these effectively exact comparisons.
		assertEquals(latitude, centre.latitude, 1e-9);
		assertEquals(longitude, centre.longitude, 1e-9);
	}

	private GeoPoint searchMapCentre() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				new Intent(host, SearchActivity.class).putExtra("query", "church")).setup().get();
		final CustomMapView map = map(search, R.id.offline_map_fragment);
		// The centre is read only after all three pins are present, so it reflects the map once it
		// has loaded.
		ScreenTestBase.waitFor(() -> pins(map).size() == 3);
		return map.getMapViewPosition().getCenter();
	}
}
