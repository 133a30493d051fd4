/*
 * Adds an OfflineMapFragment to the leaf page when the leaf has a position. The base onCreate sets
 * ic first; this onCreate then reveals the map container and adds the fragment. The fragment reads
 * its single point and its map file through the OfflineMapManager methods below, which set up the
 * map the same way OfflineCustomMapActivity does.
 */
package com.calteren.wamiAPP;

import android.os.Bundle;
import android.view.View;

import com.calteren.wamiAPP.fragments.OfflineMapFragment;
import com.calteren.wamiAPP.interfaces.NavigationMapControls;
import com.calteren.wamiAPP.interfaces.OfflineMapManager;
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
 * Leaf page with an offline map of the leaf's position above the content. Leaves without a
 * position show no map.
 */
public class OfflineFinalPageActivity extends FinalPageActivity implements OfflineMapManager {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The map goes into the map_fragment container, so flush() finds it by that id. After
		// recreation the fragment manager restores it.
		if (ic.hasPosition()) {
			// The container is only made visible for a leaf with a position; otherwise it keeps
			// the visibility the layout gives it.
			findViewById(R.id.map_fragment).setVisibility(View.VISIBLE);
			// Adding the fragment again on a restore would put a second map fragment into the
			// container.
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction()
						.add(R.id.map_fragment, new OfflineMapFragment()).commit();
			}
		}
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
		// Each call returns a new one-element list holding the leaf itself.
		ArrayList<ItemChildren> points = new ArrayList<ItemChildren>();
		points.add(ic);
		return points;
	}

	@Override
	public void mapPointsChanged() {
		// The fragment is missing for a leaf without a position, so nothing is forwarded then.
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
		// The only point is the leaf, so the map centers on it.
		return CENTER_FIRST_POINT;
	}
}
