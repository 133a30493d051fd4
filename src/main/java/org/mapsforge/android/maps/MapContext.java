package org.mapsforge.android.maps;

import org.mapsforge.android.models.AbsMapView;

/**
 * Context of a MapView, which hands out MapView ids and lets MapViews register themselves for lifecycle handling.
 */
public interface MapContext {
	/**
	 * Initializes a MapView with its own id.
	 * 
	 * @return the MapView's id.
	 */
	int getMapViewId();

	/**
	 * Used by the MapView to register its lifecycle.
	 * 
	 * @param mapView
	 *            a MapView.
	 */
	void registerMapView(AbsMapView mapView);
}
