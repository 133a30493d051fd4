/*
 * Specializes OfflineCustomMapActivity: loadPoints reads an itinerary leaf and looks its stop ids
 * up in the guide, and setContent adds a colored bar and a list of those same stops. The base
 * onCreate calls loadPoints before setContent, so the itinerary field is already set when
 * setContent reads it. The map centers on the area covering all the stops rather than on the first
 * one.
 */
package com.calteren.wamiAPP;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calteren.wamiAPP.adapter.CustomAdapter;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.ScreenUtils;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the stops of the itinerary in the "itemChildren" extra, as a list and as pins on the
 * offline map. Tapping a stop opens its page.
 */
public class ItineraryActivity extends OfflineCustomMapActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = "ItineraryActivity";

	private ItemChildren itinerary;

	@Override
	protected ArrayList<ItemChildren> loadPoints() {
		Log.d(TAG, "loadPoints");
		itinerary = getIntent().getParcelableExtra("itemChildren");
		return loadStops(itinerary.getItinerary());
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.itinerary_activity);

		Utilities.configureActionBar(this, itinerary.getTitle());
		// Color.rgb drops the alpha, so the bar is always opaque.
		if (itinerary.getColor() != 0) {
			int p = itinerary.getColor();
			ColorDrawable c = new ColorDrawable(Color.rgb(Color.red(p), Color.green(p), Color.blue(p)));
			getSupportActionBar().setBackgroundDrawable(c);
		}

		ListView list = (ListView) findViewById(R.id.itinerary_list);
		// points is the base field filled from loadPoints, so the list and the map show the same
		// stops in the same order.
		list.setAdapter(new CustomAdapter(this, R.layout.navigation_list_item, points, ScreenUtils.isTablet(this)));
		list.setOnItemClickListener(this);
	}

	/**
	 * Returns the stops in the itinerary's order. Ids that are not in the guide are skipped.
	 */
	private ArrayList<ItemChildren> loadStops(int[] ids) {
		ArrayList<ItemChildren> result = new ArrayList<ItemChildren>();
		// An itinerary without stops gives an empty list, not null.
		if (ids == null)
			return result;
		String[] idList = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			idList[i] = String.valueOf(ids[i]);
		}
		// The query returns the rows in database order.
		List<ItemChildren> found = ItemChildren.getItemChildren(this, idList);
		// Looping over the ids on the outside keeps the itinerary's order: ids 7 then 3, with rows
		// found as 3 then 7, give stop 7 then stop 3. An id that appears twice adds the same stop
		// twice.
		for (int id : ids) {
			for (ItemChildren ic : found) {
				if (ic.getId() == id) {
					result.add(ic);
					break;
				}
			}
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Utilities.performHapticFeedBack(this, view);
		ItemChildren ic = (ItemChildren) parent.getItemAtPosition(position);
		// Text-only leaves open the description page. Every other leaf goes through selectAction
		// with the offline leaf page.
		if (ic.isTextLeaf()) {
			Utilities.showLeaf(this, DescriptionPageActivity.class, ic);
		} else {
			Utilities.selectAction(this, OfflineFinalPageActivity.class, ic);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super already finishes with the map's bottom transition; this call replaces that
		// animation with the side slide.
		overridePendingTransition(R.anim.sx_to_dx, R.anim.enter_exit);
	}

	@Override
	public byte setMapCenter() {
		return CENTER_OF_POINTS_AREA;
	}
}
