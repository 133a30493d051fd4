package org.mapsforge.android.maps;

import org.mapsforge.android.models.AbsMapView;

/**
 * Stand-in for the mapsforge 0.3 fork's interface of the same name: told on the UI thread when a
 * map view starts loading its map and when the map is ready.
 */
public interface MapViewLoaderListener {
	void onMapLoaded(AbsMapView mapView);

	void onMapLoadStart(AbsMapView mapView);
}
