package org.mapsforge.android.maps.overlay;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;

/**
 * Stand-in for the mapsforge 0.3 class of the same name: a line through geographic points, which
 * PolylineView turns into a canvas path.
 */
public class PolygonalChain {
	private final List<GeoPoint> geoPoints;

	public PolygonalChain(Collection<GeoPoint> geoPoints) {
		this.geoPoints = new ArrayList<GeoPoint>(geoPoints);
	}

	/**
	 * @param canvasPosition the world pixel position of the canvas' top left corner.
	 * @param closePath      true to join the last point to the first.
	 * @return the path through the points in canvas pixels, or null with fewer than two points.
	 */
	Path draw(byte zoomLevel, Point canvasPosition, boolean closePath) {
		if (this.geoPoints.size() < 2) {
			return null;
		}
		Path path = new Path();
		boolean first = true;
		for (GeoPoint geoPoint : this.geoPoints) {
			float x = (float) (MercatorProjection.longitudeToPixelX(geoPoint.longitude, zoomLevel) - canvasPosition.x);
			float y = (float) (MercatorProjection.latitudeToPixelY(geoPoint.latitude, zoomLevel) - canvasPosition.y);
			if (first) {
				path.moveTo(x, y);
				first = false;
			} else {
				path.lineTo(x, y);
			}
		}
		if (closePath) {
			path.close();
		}
		return path;
	}
}
