package org.mapsforge.android.maps;

import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.core.util.MercatorProjection;

/**
 * Stand-in for the mapsforge 0.3 class of the same name: the centre and zoom level of a map view.
 * Every change makes the map view redraw.
 */
public class MapViewPosition {
	private final MapView mapView;
	private GeoPoint center;
	private byte zoomLevel;

	MapViewPosition(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * @return the centre, or null while no centre is set.
	 */
	public synchronized GeoPoint getCenter() {
		return this.center;
	}

	/**
	 * @return the centre with the zoom level, or null while no centre is set.
	 */
	public synchronized MapPosition getMapPosition() {
		return this.center == null ? null : new MapPosition(this.center, this.zoomLevel);
	}

	public synchronized byte getZoomLevel() {
		return this.zoomLevel;
	}

	public void setCenter(GeoPoint center) {
		synchronized (this) {
			this.center = center;
		}
		this.mapView.redraw();
	}

	/**
	 * Sets the zoom level, kept within the limits of the map view's zoom controls.
	 */
	public void setZoomLevel(byte zoomLevel) {
		MapZoomControls controls = this.mapView.getMapZoomControls();
		synchronized (this) {
			this.zoomLevel = (byte) Math.max(controls.getZoomLevelMin(), Math.min(controls.getZoomLevelMax(), zoomLevel));
		}
		this.mapView.redraw();
	}

	/**
	 * Moves the map content by the given pixels: the centre moves the opposite way, so that
	 * moveCenter(0, -100) shows the old centre 100 pixels above the middle of the view.
	 */
	public void moveCenter(float moveHorizontal, float moveVertical) {
		synchronized (this) {
			if (this.center == null) {
				return;
			}
			double pixelX = MercatorProjection.longitudeToPixelX(this.center.longitude, this.zoomLevel) - moveHorizontal;
			double pixelY = MercatorProjection.latitudeToPixelY(this.center.latitude, this.zoomLevel) - moveVertical;
			this.center = new GeoPoint(MercatorProjection.pixelYToLatitude(pixelY, this.zoomLevel),
					MercatorProjection.pixelXToLongitude(pixelX, this.zoomLevel));
		}
		this.mapView.redraw();
	}
}
