package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps Android API v2 class of the same name (served by no registry). It
 * renders nothing: it keeps its markers, its camera and its listeners. A click on the
 * SupportMapFragment's view is a click on the map at the camera target.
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
		this.cameraTarget = update.target;
		this.cameraZoom = update.zoom;
	}

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		this.onMapClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		this.onInfoWindowClickListener = listener;
	}

	void click() {
		if (this.onMapClickListener != null) {
			this.onMapClickListener.onMapClick(this.cameraTarget);
		}
	}
}
