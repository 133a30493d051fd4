package org.mapsforge.android.maps.overlay;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.mapsforge.android.maps.MapView;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.core.model.Point;

/**
 * Stand-in for the mapsforge 0.3 fork's class of the same name: an overlay holding a list of items.
 * The list may be changed from any thread.
 */
public class ListOverlay implements Overlay {
	private final List<OverlayItem> overlayItems = Collections.synchronizedList(new ArrayList<OverlayItem>());

	@Override
	public void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point canvasPosition) {
		for (OverlayItem overlayItem : snapshot()) {
			overlayItem.draw(boundingBox, zoomLevel, canvas, canvasPosition);
		}
	}

	/**
	 * Passes the tap on to every item.
	 */
	@Override
	public void onTap(GeoPoint geoPoint, MapView mapView) {
		for (OverlayItem overlayItem : snapshot()) {
			overlayItem.notifyTap(geoPoint);
		}
	}

	/**
	 * @return the items of this overlay, a synchronized list.
	 */
	public List<OverlayItem> getOverlayItems() {
		return this.overlayItems;
	}

	private List<OverlayItem> snapshot() {
		return new ArrayList<OverlayItem>(this.overlayItems);
	}
}
