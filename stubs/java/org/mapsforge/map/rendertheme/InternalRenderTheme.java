package org.mapsforge.map.rendertheme;

/**
 * Stand-in for the render themes built into the mapsforge 0.3 fork. The stand-in map view draws no
 * tiles, so a theme is only kept.
 */
public enum InternalRenderTheme {
	MAPBOX
}
