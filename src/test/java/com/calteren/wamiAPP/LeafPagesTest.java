package com.calteren.wamiAPP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calteren.wamiAPP.adapter.Extra;
import com.calteren.wamiAPP.fragments.OfflineMapFragment;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The leaf page, the itinerary and the map of a search result, started as their starters start
 * them with leaves of the raw guide.
 */
@RunWith(RobolectricTestRunner.class)
public class LeafPagesTest extends ScreenTestBase {

	@Test
	public void aLeafShowsItsContentItsExtrasDrawerAndItsPositionOnTheMap() {
		Utilities.showLeaf(host, OfflineFinalPageActivity.class, leaf(3));
		OfflineFinalPageActivity page = start(OfflineFinalPageActivity.class, shadowOf(host).getNextStartedActivity());

		assertEquals("Ladin Museum", barTitle(page));
		assertEquals("Ladin Museum", text(page, R.id.title));
		assertEquals("+39 0462 000001", text(page, R.id.phoneNumber));
		// The address (to the map of the leaf), the attachment and the accessibility rows.
		ListAdapter drawer = ((ListView) page.findViewById(R.id.left_drawer)).getAdapter();
		assertEquals(3, drawer.getCount());
		assertEquals(Extra.ExtraActionIds.POSITION_ID, ((Extra) drawer.getItem(0)).getAction());
		assertEquals("Strada de Sent Jan 1, Pozza", ((Extra) drawer.getItem(0)).getText());
		assertEquals(Extra.ExtraActionIds.ALLEGATO, ((Extra) drawer.getItem(1)).getAction());
		assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.map_fragment) instanceof OfflineMapFragment);
		assertEquals(3, page.getPointList().get(0).getId());
	}

	@Test
	public void anItineraryListsItsStopsInOrderAndATapOpensTheStop() {
		Utilities.showLeaf(host, ItineraryActivity.class, leaf(9));
		ItineraryActivity page = start(ItineraryActivity.class, shadowOf(host).getNextStartedActivity());

		assertEquals("Village walk", barTitle(page));
		ListView list = (ListView) page.findViewById(R.id.itinerary_list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Parish church", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.label_title)).getText().toString());
		assertEquals(3, page.getPointList().size());

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(OfflineFinalPageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(4, ((ItemChildren) intent.getParcelableExtra("itemChildren")).getId());
	}

	@Test
	public void aRankBSearchResultIsShownAloneOnTheOfflineMap() {
		// As SearchFragment opens a rank b result.
		ArrayList<ItemChildren> points = new ArrayList<ItemChildren>();
		points.add(leaf(4));
		Intent intent = new Intent(host, OfflineCustomMapActivity.class);
		intent.putExtra("title", "Parish church");
		intent.putParcelableArrayListExtra("points", points);
		OfflineCustomMapActivity page = start(OfflineCustomMapActivity.class, intent);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Parish church", barTitle(page));
		OfflineMapFragment map = (OfflineMapFragment) page.getSupportFragmentManager().findFragmentById(R.id.map_fragment);
		assertEquals(46.4751, map.getMapView().getMapViewPosition().getCenter().latitude, 1e-6);
	}
}
