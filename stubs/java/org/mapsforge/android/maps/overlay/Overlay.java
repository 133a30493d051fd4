package org.mapsforge.android.maps.overlay;

import android.graphics.Canvas;

import org.mapsforge.android.maps.MapView;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.core.model.Point;

/**
 * Stand-in for the mapsforge 0.3 fork's interface of the same name: a layer that the map view
 * draws over the map.
 */
public interface Overlay {
	/**
	 * Draws the overlay; the arguments are those of {@link OverlayItem#draw}.
	 */
	void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point canvasPosition);

	/**
	 * Handles a tap on the map at the given point.
	 */
	void onTap(GeoPoint geoPoint, MapView mapView);
}
