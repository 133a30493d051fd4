package org.mapsforge.core.model;

/**
 * Stand-in for the mapsforge 0.3 class of the same name: a map centre with its zoom level.
 */
public class MapPosition {
	public final GeoPoint geoPoint;
	public final byte zoomLevel;

	/**
	 * No equals here, unlike mapsforge.
	 */
	public MapPosition(GeoPoint geoPoint, byte zoomLevel) {
		this.geoPoint = geoPoint;
		this.zoomLevel = zoomLevel;
	}
}
