package org.mapsforge.android.maps.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;

/**
 * Stand-in for the mapsforge 0.3 fork's class of the same name: an overlay item that draws a
 * drawable at a geographic point. The drawable's bounds are relative to that point (see
 * {@link #boundCenterBottom}). It is a ViewGroup, as in the fork, but lays out no children.
 */
public class Marker extends ViewGroup implements OverlayItem {
	private final GeoPoint geoPoint;
	private final Drawable drawable;
	/** Zoom level of the last draw, -1 before the first one. */
	private byte lastZoomLevel = -1;

	public Marker(Context context, GeoPoint geoPoint, Drawable drawable) {
		super(context);
		this.geoPoint = geoPoint;
		this.drawable = drawable;
	}

	/**
	 * Sets the bounds of the drawable so that its bottom centre lies on the marker's point.
	 *
	 * @return the same drawable.
	 */
	public static Drawable boundCenterBottom(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		drawable.setBounds(-width / 2, -height, width / 2, 0);
		return drawable;
	}

	@Override
	public synchronized boolean draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point canvasPosition) {
		if (this.geoPoint == null || this.drawable == null) {
			return false;
		}
		this.lastZoomLevel = zoomLevel;
		int x = (int) (MercatorProjection.longitudeToPixelX(this.geoPoint.longitude, zoomLevel) - canvasPosition.x);
		int y = (int) (MercatorProjection.latitudeToPixelY(this.geoPoint.latitude, zoomLevel) - canvasPosition.y);
		Rect bounds = this.drawable.copyBounds();
		Rect onCanvas = new Rect(x + bounds.left, y + bounds.top, x + bounds.right, y + bounds.bottom);
		if (onCanvas.isEmpty() || !Rect.intersects(onCanvas, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()))) {
			return false;
		}
		this.drawable.setBounds(onCanvas);
		this.drawable.draw(canvas);
		this.drawable.setBounds(bounds);
		return true;
	}

	/**
	 * @return true if the given point lies on the drawable (edges included) at the zoom level of the
	 *         last draw; false before the first draw.
	 */
	public synchronized boolean isInsideGeoPoint(GeoPoint tapped) {
		if (this.lastZoomLevel < 0 || this.geoPoint == null || this.drawable == null) {
			return false;
		}
		double dx = MercatorProjection.longitudeToPixelX(tapped.longitude, this.lastZoomLevel)
				- MercatorProjection.longitudeToPixelX(this.geoPoint.longitude, this.lastZoomLevel);
		double dy = MercatorProjection.latitudeToPixelY(tapped.latitude, this.lastZoomLevel)
				- MercatorProjection.latitudeToPixelY(this.geoPoint.latitude, this.lastZoomLevel);
		Rect bounds = this.drawable.copyBounds();
		return !bounds.isEmpty() && dx >= bounds.left && dx <= bounds.right && dy >= bounds.top && dy <= bounds.bottom;
	}

	@Override
	public void notifyTap() {
	}

	/**
	 * Calls {@link #notifyTap()} when the point lies on this marker.
	 */
	@Override
	public void notifyTap(GeoPoint geoPoint) {
		if (isInsideGeoPoint(geoPoint)) {
			notifyTap();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	}
}
