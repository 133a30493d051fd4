/*
 * Loads a list of points in onCreate, then inflates a layout holding the map fragment and serves
 * that fragment through OfflineMapManager. registerMapView points the map view at a file copied
 * from a raw resource and limits zoom to 11 through 21, and getPointList returns the loaded
 * points. loadPoints and setContent are the two hooks that subclasses replace, and they run in
 * that order. The click, load and centering callbacks do nothing here.
 */
package com.calteren.wamiAPP;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.calteren.wamiAPP.interfaces.NavigationMapControls;
import com.calteren.wamiAPP.interfaces.OfflineMapManager;
import com.calteren.wamiAPP.interfaces.SherlockFragmentActivityOfflineMapAbs;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.mapsforge.android.maps.MapZoomControls;
import org.mapsforge.android.models.AbsMapView;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

import settings.General;

/**
 * Offline twin of CustomMapActivity: shows the "points" extra (a parcelable list of ItemChildren)
 * on the offline map, with the "title" extra in the action bar.
 */
public class OfflineCustomMapActivity extends SherlockFragmentActivityOfflineMapAbs implements OfflineMapManager {

	/**
	 * Null until onCreate, and still null if the "points" extra is missing.
	 */
	protected ArrayList<ItemChildren> points = null;

	@Override
	protected void registerNotificationParams() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map fragment asks for the points once the activity is created, so they are read
		// before the layout is set.
		points = loadPoints();
		setContent();
	}

	/**
	 * The points to show: the "points" extra.
	 */
	protected ArrayList<ItemChildren> loadPoints() {
		return getIntent().getParcelableArrayListExtra(CustomMapActivity.POINTS);
	}

	/**
	 * Sets the layout, holding the map fragment, and the action bar.
	 */
	protected void setContent() {
		setContentView(R.layout.offline_custom_map_activity);
		Utilities.configureActionBar(this, getIntent().getStringExtra("title"));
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
		// bottom_up and dispose_down replace the default exit animation, and they must follow
		// finish.
		overridePendingTransition(R.anim.bottom_up, R.anim.dispose_down);
	}

	@Override
	public int getMapViewId() {
		return 0;
	}

	@Override
	public void registerMapView(AbsMapView mapView) {
		// The application picks the raw map resource. It is written to a file on every
		// registration because setMapFile takes a File.
		InputStream inputStream = getResources().openRawResource(((General) getApplication()).getMapResource());
		File map = Utilities.createFileFromInputStream(this, inputStream);
		mapView.setMapFile(map);
		mapView.setRenderTheme(InternalRenderTheme.MAPBOX);
		// scaledDensity includes the user's font scale, so map labels follow the system text size.
		mapView.setTextScale(getResources().getDisplayMetrics().scaledDensity);
		mapView.setClickable(true);
		MapZoomControls controls = mapView.getMapZoomControls();
		// Zoom is limited to levels 11 through 21, passed as bytes as MapZoomControls expects.
		controls.setZoomLevelMin((byte) 11);
		controls.setZoomLevelMax((byte) 21);
		mapView.setBuiltInZoomControls(true);
	}

	@Override
	public ArrayList<ItemChildren> getPointList() {
		return points;
	}

	@Override
	public void mapPointsChanged() {
		// The fragment may not be attached yet, so the change is forwarded only when it is found.
		if (getSupportFragmentManager().findFragmentById(R.id.map_fragment) != null)
			((NavigationMapControls) getSupportFragmentManager().findFragmentById(R.id.map_fragment))
					.notifyMapDataChanged();
	}

	@Override
	public boolean hasLinkedMarker() {
		// No marker links to a page, and no map icon is put on the action bar.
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
		// Centers on the first point. ItineraryActivity overrides this to center on the whole
		// area.
		return CENTER_FIRST_POINT;
	}
}
