package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Android API v2 class of the same name: a marker that a GoogleMap
 * keeps.
 */
public final class Marker {
	private final String id;
	private final MarkerOptions options;

	public Marker(String id, MarkerOptions options) {
		this.id = id;
		this.options = options;
	}

	public String getId() {
		return this.id;
	}

	public LatLng getPosition() {
		return this.options.getPosition();
	}

	public String getTitle() {
		return this.options.getTitle();
	}
}
