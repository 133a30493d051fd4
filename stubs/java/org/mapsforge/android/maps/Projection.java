package org.mapsforge.android.maps;

/**
 * Stand-in for the mapsforge 0.3 type of the same name, which appears only in AbsMapView's
 * signatures. The stand-in MapView has none; its pixel positions come from MercatorProjection.
 */
public class Projection {
}
