package org.mapsforge.android.maps.mapgenerator;

/**
 * Stand-in for the mapsforge 0.3 type of the same name, which appears only in AbsMapView's
 * signatures. The stand-in MapView draws no tiles and has none.
 */
public class TileCache {
}
