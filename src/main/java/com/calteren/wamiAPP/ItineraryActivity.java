package com.calteren.wamiAPP;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.calteren.wamiAPP.adapter.CustomAdapter;
import com.calteren.wamiAPP.interfaces.NavigationMapControls;
import com.calteren.wamiAPP.interfaces.OfflineMapManager;
import com.calteren.wamiAPP.interfaces.SherlockFragmentActivityOfflineMapAbs;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.ScreenUtils;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.mapsforge.android.maps.MapZoomControls;
import org.mapsforge.android.models.AbsMapView;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

import settings.General;

/**
 * Shows the stops of the itinerary in the "itemChildren" extra, as a list and as pins on the
 * offline map. Tapping a stop opens its page.
 */
public class ItineraryActivity extends SherlockFragmentActivityOfflineMapAbs implements
		OfflineMapManager, AdapterView.OnItemClickListener {

	private static final String TAG = "ItineraryActivity";

	private ItemChildren itinerary;
	private ArrayList<ItemChildren> stops;

	@Override
	protected void registerNotificationParams() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		itinerary = getIntent().getParcelableExtra("itemChildren");
		// Loaded before the layout, because the map fragment in it asks for the points.
		stops = loadStops(itinerary.getItinerary());

		setContentView(R.layout.itinerary_activity);

		Utilities.configureActionBar(this, itinerary.getTitle());
		// Color.rgb drops the alpha, so the bar is always opaque.
		if (itinerary.getColor() != 0) {
			int p = itinerary.getColor();
			ColorDrawable c = new ColorDrawable(Color.rgb(Color.red(p), Color.green(p), Color.blue(p)));
			getSupportActionBar().setBackgroundDrawable(c);
		}

		ListView list = (ListView) findViewById(R.id.itinerary_list);
		list.setAdapter(new CustomAdapter(this, R.layout.navigation_list_item, stops, ScreenUtils.isTablet(this)));
		list.setOnItemClickListener(this);
	}

	/**
	 * Returns the stops in the itinerary's order. Ids that are not in the guide are skipped.
	 */
	private ArrayList<ItemChildren> loadStops(int[] ids) {
		ArrayList<ItemChildren> result = new ArrayList<ItemChildren>();
		if (ids == null)
			return result;
		String[] idList = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			idList[i] = String.valueOf(ids[i]);
		}
		// The query returns the rows in database order.
		List<ItemChildren> found = ItemChildren.getItemChildren(this, idList);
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
		if (ic.isTextLeaf()) {
			Utilities.showLeaf(this, DescriptionPageActivity.class, ic);
		} else {
			Utilities.selectAction(this, OfflineFinalPageActivity.class, ic);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.sx_to_dx, R.anim.enter_exit);
	}

	@Override
	public int getMapViewId() {
		return 0;
	}

	@Override
	public void registerMapView(AbsMapView mapView) {
		InputStream inputStream = getResources().openRawResource(((General) getApplication()).getMapResource());
		File map = Utilities.createFileFromInputStream(this, inputStream);
		mapView.setMapFile(map);
		mapView.setRenderTheme(InternalRenderTheme.MAPBOX);
		mapView.setTextScale(getResources().getDisplayMetrics().scaledDensity);
		mapView.setClickable(true);
		MapZoomControls controls = mapView.getMapZoomControls();
		controls.setZoomLevelMin((byte) 11);
		controls.setZoomLevelMax((byte) 21);
		mapView.setBuiltInZoomControls(true);
	}

	@Override
	public ArrayList<ItemChildren> getPointList() {
		return stops;
	}

	@Override
	public void mapPointsChanged() {
		if (getSupportFragmentManager().findFragmentById(R.id.map_fragment) != null)
			((NavigationMapControls) getSupportFragmentManager().findFragmentById(R.id.map_fragment))
					.notifyMapDataChanged();
	}

	@Override
	public boolean hasLinkedMarker() {
		return false;
	}

	@Override
	public boolean showMapIconOnActionBar() {
		return false;
	}

	@Override
	public void onMapClick(View v) {
	}

	@Override
	public void onMapLoaded(AbsMapView absMapView) {
	}

	@Override
	public void onMapCentered(AbsMapView absMapView) {
	}

	@Override
	public byte setMapCenter() {
		return CENTER_OF_POINTS_AREA;
	}
}
