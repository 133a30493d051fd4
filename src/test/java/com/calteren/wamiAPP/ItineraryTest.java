/*
 * Opens the itinerary screen for leaf 9 of the raw guide, the way its starters open it. It then
 * checks the title, the list of stops, and that tapping a stop opens that stop's page.
 */
package com.calteren.wamiAPP;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.utils.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The itinerary, started as its starters start it with a leaf of the raw guide.
 */
@RunWith(RobolectricTestRunner.class)
public class ItineraryTest extends ScreenTestBase {

	@Test
	public void anItineraryListsItsStopsInOrderAndATapOpensTheStop() {
		// showLeaf only queues the intent on host; start then builds the screen from that intent.
		Utilities.showLeaf(host, ItineraryActivity.class, leaf(9));
		ItineraryActivity page = start(ItineraryActivity.class, shadowOf(host).getNextStartedActivity());

		assertEquals("Village walk", barTitle(page));
		ListView list = (ListView) page.findViewById(R.id.itinerary_list);
		// Three rows and three points: the list and the point list must have the same length.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Parish church", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.label_title)).getText().toString());
		assertEquals(3, page.getPointList().size());

		// Position 1 and id 1 both point at the second stop, the church row read above, whose leaf
		// has id 4.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(OfflineFinalPageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(4, ((ItemChildren) intent.getParcelableExtra("itemChildren")).getId());
	}
}
