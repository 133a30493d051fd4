package org.mapsforge.core.util;

/**
 * Stand-in for the mapsforge 0.3 class of the same name: the spherical Mercator projection on a
 * world map of 256-pixel tiles, 256 * 2^zoomLevel pixels wide and high, origin at the top left.
 */
public final class MercatorProjection {
	private static final int TILE_SIZE = 256;

	private MercatorProjection() {
	}

	public static double getMapSize(byte zoomLevel) {
		return (double) ((long) TILE_SIZE << zoomLevel);
	}

	public static double longitudeToPixelX(double longitude, byte zoomLevel) {
		return (longitude + 180) / 360 * getMapSize(zoomLevel);
	}

	/**
	 * Unclamped here; mapsforge 0.3 limits the result to 0..map size, keeping poles finite.
	 */
	public static double latitudeToPixelY(double latitude, byte zoomLevel) {
		double sinLatitude = Math.sin(Math.toRadians(latitude));
		double y = 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);
		return y * getMapSize(zoomLevel);
	}

	public static double pixelXToLongitude(double pixelX, byte zoomLevel) {
		return 360 * (pixelX / getMapSize(zoomLevel) - 0.5);
	}

	public static double pixelYToLatitude(double pixelY, byte zoomLevel) {
		double y = 0.5 - pixelY / getMapSize(zoomLevel);
		return 90 - 360 * Math.atan(Math.exp(-y * 2 * Math.PI)) / Math.PI;
	}
}
