package org.mapsforge.android.maps.inputhandling;

/**
 * Stand-in for the mapsforge 0.3 type of the same name, which appears only in AbsMapView's
 * signatures. The stand-in MapView does not animate zoom and has none.
 */
public class ZoomAnimator {
}
