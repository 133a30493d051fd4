package org.mapsforge.map.reader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.map.reader.header.FileOpenResult;
import org.mapsforge.map.reader.header.MapFileInfo;

/**
 * Stand-in for the mapsforge 0.3 class of the same name. It reads no binary .map file: the stand-in
 * map file is a text file whose first line is the area the map covers, in degrees, as
 * "minLatitude,minLongitude,maxLatitude,maxLongitude" (e.g. "46.3730,11.6421,46.6158,12.0165").
 */
public class MapDatabase {
	private MapFileInfo mapFileInfo;

	public synchronized FileOpenResult openFile(File mapFile) {
		closeFile();
		// A null file gives a failed result here, where mapsforge 0.3 throws
		// IllegalArgumentException.
		if (mapFile == null || !mapFile.isFile()) {
			return new FileOpenResult("no such map file: " + mapFile);
		}
		try {
			BufferedReader reader = new BufferedReader(new FileReader(mapFile));
			String line;
			try {
				line = reader.readLine();
			} finally {
				reader.close();
			}
			String[] values = line == null ? new String[0] : line.trim().split(",");
			if (values.length != 4) {
				return new FileOpenResult("no bounding box in map file: " + mapFile);
			}
			this.mapFileInfo = new MapFileInfo(new BoundingBox(Double.parseDouble(values[0].trim()),
					Double.parseDouble(values[1].trim()), Double.parseDouble(values[2].trim()),
					Double.parseDouble(values[3].trim())));
			return FileOpenResult.SUCCESS;
		} catch (IOException e) {
			return new FileOpenResult(e.getMessage());
		} catch (NumberFormatException e) {
			return new FileOpenResult("bad bounding box in map file: " + e.getMessage());
		}
	}

	public synchronized void closeFile() {
		this.mapFileInfo = null;
	}

	/**
	 * @throws IllegalStateException if no map file is open.
	 */
	public synchronized MapFileInfo getMapFileInfo() {
		if (this.mapFileInfo == null) {
			throw new IllegalStateException("no map file is currently opened");
		}
		return this.mapFileInfo;
	}
}
