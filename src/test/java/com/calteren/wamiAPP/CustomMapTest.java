/*
 * Drives the map screen through both ways it is reached and reads back its markers, camera and
 * info-window taps. Each test starts the starting screen, takes the intent it queued through
 * shadowOf, and builds the map screen from that intent. The helpers below fetch the fragment's map
 * and flatten its markers to a list of titles. The fragment's static points field is cleared
 * before and after each test, so no test sees markers left over from another.
 */
package com.calteren.wamiAPP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.calteren.wamiAPP.adapter.Extra;
import com.calteren.wamiAPP.fragments.CustomMapFragment;
import com.calteren.wamiAPP.fragments.OfflineMapFragment;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.utils.Utilities;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The map of points (CustomMapActivity), opened by its two starters, the leaf page's position
 * entry and a tap on the search results' map, with the raw guide.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomMapTest extends ScreenTestBase {

	/**
	 * CustomMapFragment keeps the points in a static field until its view is destroyed: each test
	 * starts and ends without them, as a new process would.
	 */
	@Before
	@After
	public void forgetTheShownPoints() {
		// Reflection is used because the test has no other handle on this static field; null means
		// no points are kept.
		ReflectionHelpers.setStaticField(CustomMapFragment.class, "points", null);
	}

	private static GoogleMap map(CustomMapActivity screen) {
		// Looks the fragment up by its layout id in the support fragment manager; the cast fails
		// if a different fragment type sits at that id.
		return ((CustomMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.custom_map_fragment)).getgMap();
	}

	private static List<String> titles(GoogleMap map) {
		List<String> titles = new ArrayList<String>();
		// The list keeps the order that getMarkers returns, and the equality checks below compare
		// against that order.
		for (Marker marker : map.getMarkers())
			titles.add(marker.getTitle());
		return titles;
	}

	private static void assertAt(double latitude, double longitude, LatLng position) {
		// A tolerance of 1e-9 degrees allows only rounding noise, so 46.4762 must come back as
		// 46.4762 and not as a nearby point.
		assertEquals(latitude, position.latitude, 1e-9);
		assertEquals(longitude, position.longitude, 1e-9);
	}

	@Test
	public void theLeafPagesPositionEntryShowsTheLeafOnTheMap() {
		Utilities.showLeaf(host, OfflineFinalPageActivity.class, leaf(3));
		OfflineFinalPageActivity page = start(OfflineFinalPageActivity.class, shadowOf(host).getNextStartedActivity());
		ListView drawer = (ListView) page.findViewById(R.id.left_drawer);
		// Row 0 of the leaf page's drawer must be the position entry, so that the click on
		// position 0 below hits it.
		assertEquals(Extra.ExtraActionIds.POSITION_ID, ((Extra) drawer.getAdapter().getItem(0)).getAction());
		drawer.performItemClick(null, 0, 0);
		CustomMapActivity screen = start(CustomMapActivity.class, shadowOf(page).getNextStartedActivity());

		assertEquals("Ladin Museum", barTitle(screen));
		GoogleMap map = map(screen);
		assertEquals(Arrays.asList("Ladin Museum"), titles(map));
		assertAt(46.4762, 11.7712, map.getMarkers().get(0).getPosition());
		assertAt(46.4762, 11.7712, map.getCameraTarget());
		// A delta of 0 requires the zoom to be exactly 12.
		assertEquals(12, map.getCameraZoom(), 0);
		// the leaf's own map does not link back to it
		map.clickInfoWindow(map.getMarkers().get(0));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void theSearchResultsMapMarksEachResultAndItsInfoWindowOpensTheLeaf() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				new Intent(host, SearchActivity.class).putExtra("query", "church")).setup().get();
		final OfflineMapFragment results = (OfflineMapFragment) search.getSupportFragmentManager().findFragmentById(R.id.offline_map_fragment);
		// Waits until the results map holds two overlays before tapping it; the map screen is then
		// expected to carry two markers.
		waitFor(() -> results.getMapView().getOverlays().size() == 2);
		results.getMapView().performClick();
		CustomMapActivity screen = start(CustomMapActivity.class, shadowOf(search).getNextStartedActivity());

		GoogleMap map = map(screen);
		assertEquals(Arrays.asList("Ladin Museum", "Parish church"), titles(map));
		// centred on the last point
		assertAt(46.4751, 11.7730, map.getCameraTarget());
		// Marker 0 carries the first title, whose leaf has id 3: the same leaf and title the other
		// test shows through leaf(3).
		map.clickInfoWindow(map.getMarkers().get(0));
		Intent leaf = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), leaf.getComponent().getClassName());
		assertEquals(3, ((ItemChildren) leaf.getParcelableExtra("itemChildren")).getId());
	}
}
