package org.mapsforge.map.reader.header;

import org.mapsforge.core.model.BoundingBox;

/**
 * Stand-in for the mapsforge 0.3 class of the same name: what the map file header says. Only the
 * area the file covers is kept.
 */
public class MapFileInfo {
	public final BoundingBox boundingBox;

	public MapFileInfo(BoundingBox boundingBox) {
		this.boundingBox = boundingBox;
	}
}
