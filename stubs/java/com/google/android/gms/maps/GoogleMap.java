package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps Android API v2 class of the same name (served by no registry). It
 * renders nothing: it keeps its markers, its camera and its listeners. A click on the
 * SupportMapFragment's view is a click on the map at the camera target. What it shows (markers,
 * camera) can be read back, and clickInfoWindow stands for a tap on a marker's info window.
 */
public final class GoogleMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private int nextMarkerId;
	private LatLng cameraTarget = new LatLng(0, 0);
	private float cameraZoom = 2;
	private boolean myLocationEnabled;
	private OnMapClickListener onMapClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + this.nextMarkerId++, options);
		this.markers.add(marker);
		return marker;
	}

	/**
	 * Removes all markers.
	 */
	public void clear() {
		this.markers.clear();
	}

	/**
	 * Moves the camera at once.
	 */
	public void animateCamera(CameraUpdate update) {
		// The library animates the move over later frames; here getCameraTarget sees the new
		// target as soon as this returns.
		this.cameraTarget = update.target;
		this.cameraZoom = update.zoom;
	}

	public void setMyLocationEnabled(boolean enabled) {
		// Only kept: unlike the library, no location dot or button appears.
		this.myLocationEnabled = enabled;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		this.onMapClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		this.onInfoWindowClickListener = listener;
	}

	/**
	 * @return the markers shown, in the order they were added.
	 */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(this.markers);
	}

	public LatLng getCameraTarget() {
		return this.cameraTarget;
	}

	public float getCameraZoom() {
		return this.cameraZoom;
	}

	/**
	 * Does what a user's tap on the info window of the given marker does.
	 */
	public void clickInfoWindow(Marker marker) {
		if (this.onInfoWindowClickListener != null) {
			this.onInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	void click() {
		if (this.onMapClickListener != null) {
			this.onMapClickListener.onMapClick(this.cameraTarget);
		}
	}
}
