package org.mapsforge.android.maps.overlay;

import android.graphics.Canvas;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.core.model.Point;

/**
 * Stand-in for the mapsforge 0.3 fork's interface of the same name: an item of a ListOverlay.
 */
public interface OverlayItem {
	/**
	 * Draws the item.
	 *
	 * @param boundingBox    the area the map view shows.
	 * @param zoomLevel      the zoom level of the map view.
	 * @param canvas         the canvas to draw on.
	 * @param canvasPosition the world pixel position (MercatorProjection) of the canvas' top left corner.
	 * @return true if the item was drawn.
	 */
	boolean draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point canvasPosition);

	/**
	 * Tells the item that it was tapped.
	 */
	void notifyTap();

	/**
	 * Tells the item that the map was tapped at the given point.
	 */
	void notifyTap(GeoPoint geoPoint);
}
