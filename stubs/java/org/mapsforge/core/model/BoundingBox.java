package org.mapsforge.core.model;

/**
 * Stand-in for the mapsforge 0.3 class of the same name: an immutable latitude/longitude
 * rectangle in degrees.
 */
public class BoundingBox {
	public final double minLatitude;
	public final double minLongitude;
	public final double maxLatitude;
	public final double maxLongitude;

	/**
	 * Keeps any value, where mapsforge 0.3 rejects out-of-range coordinates; no equals here.
	 */
	public BoundingBox(double minLatitude, double minLongitude, double maxLatitude, double maxLongitude) {
		this.minLatitude = minLatitude;
		this.minLongitude = minLongitude;
		this.maxLatitude = maxLatitude;
		this.maxLongitude = maxLongitude;
	}

	public GeoPoint getCenterPoint() {
		return new GeoPoint((this.minLatitude + this.maxLatitude) / 2, (this.minLongitude + this.maxLongitude) / 2);
	}
}
