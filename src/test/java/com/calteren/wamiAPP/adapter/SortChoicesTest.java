/*
 * Checks which sort orders CustomAdapter.showPopupOrder offers by reading the items of the latest
 * alert dialog it shows. Distance is listed only when the located flag is true and the location
 * manager also has a fix. An empty item list is enough for the adapter here.
 */
package com.calteren.wamiAPP.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.json.category.ItemChildren;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The orders that the filter button of a category offers. */
@RunWith(RobolectricTestRunner.class)
public class SortChoicesTest {

	private static String choices(CustomAdapter adapter, Activity activity, boolean located) {
		adapter.showPopupOrder(activity, located);
		// The items become a string such as [Suggested, Alphabetical], so their order is part of
		// the comparison.
		return Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
	}

	@Test
	public void theDistanceIsOfferedOnlyWithAFixAndLeavesThatHaveAPosition() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomAdapter adapter = new CustomAdapter(activity, R.layout.navigation_list_item, new ArrayList<ItemChildren>(), false);
		// located is true, but no location has been simulated yet, so distance is left out.
		assertEquals("[Suggested, Alphabetical]", choices(adapter, activity, true));

		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(46.4765);
		here.setLongitude(11.7580);
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Enables the network provider and gives it a fix. With located false the distance is
		// still not offered, and with located true it is.
		shadowOf(locations).simulateLocation(here);
		assertEquals("[Suggested, Alphabetical]", choices(adapter, activity, false));
		assertEquals("[Suggested, Alphabetical, Distance]", choices(adapter, activity, true));
	}
}
