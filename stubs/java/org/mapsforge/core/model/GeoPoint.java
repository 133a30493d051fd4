package org.mapsforge.core.model;

/**
 * Stand-in for the mapsforge 0.3 class of the same name (the library is served by no registry):
 * an immutable geographic position in degrees.
 */
public class GeoPoint {
	public final double latitude;
	public final double longitude;

	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * No equals or hashCode here, unlike mapsforge: identity only.
	 */
	@Override
	public String toString() {
		return "GeoPoint [latitude=" + this.latitude + ", longitude=" + this.longitude + "]";
	}
}
