package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Android API v2 class of the same name: the builder of a marker.
 */
public final class MarkerOptions {
	private LatLng position;
	private String title;
	private String snippet;
	private BitmapDescriptor icon;
	private float anchorU = 0.5f;
	private float anchorV = 1f;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	/**
	 * @param icon the image; without one the map's default marker is shown.
	 */
	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/**
	 * @param u the horizontal anchor, 0 (left) to 1 (right).
	 * @param v the vertical anchor, 0 (top) to 1 (bottom).
	 */
	public MarkerOptions anchor(float u, float v) {
		this.anchorU = u;
		this.anchorV = v;
		return this;
	}

	public LatLng getPosition() {
		return this.position;
	}

	public String getTitle() {
		return this.title;
	}
}
