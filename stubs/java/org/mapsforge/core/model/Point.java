package org.mapsforge.core.model;

/**
 * Stand-in for the mapsforge 0.3 class of the same name: an immutable pixel position.
 */
public class Point {
	public final double x;
	public final double y;

	/**
	 * No equals, unlike mapsforge.
	 */
	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
