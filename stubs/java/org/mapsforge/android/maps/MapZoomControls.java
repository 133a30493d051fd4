package org.mapsforge.android.maps;

/**
 * Stand-in for the mapsforge 0.3 class of the same name. The stand-in map view shows no zoom
 * buttons; this keeps the zoom limits, which MapViewPosition applies, and whether the buttons
 * would be shown.
 */
public class MapZoomControls {
	private byte zoomLevelMin = 0;
	private byte zoomLevelMax = 22;
	private boolean showMapZoomControls = true;

	public synchronized byte getZoomLevelMin() {
		return this.zoomLevelMin;
	}

	public synchronized byte getZoomLevelMax() {
		return this.zoomLevelMax;
	}

	/**
	 * Stores any value; mapsforge 0.3 throws IllegalArgumentException when the minimum exceeds the
	 * maximum.
	 */
	public synchronized void setZoomLevelMin(byte zoomLevelMin) {
		this.zoomLevelMin = zoomLevelMin;
	}

	public synchronized void setZoomLevelMax(byte zoomLevelMax) {
		this.zoomLevelMax = zoomLevelMax;
	}

	public synchronized void setShowMapZoomControls(boolean showMapZoomControls) {
		this.showMapZoomControls = showMapZoomControls;
	}
}
