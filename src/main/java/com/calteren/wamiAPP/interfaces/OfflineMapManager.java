/*
 * Joins MapManager and MapContext, adds callbacks for an AbsMapView that has loaded or been
 * centred, and adds setMapCenter, which returns a byte alongside the CENTER_ byte constants 0 to
 * 3.
 */
package com.calteren.wamiAPP.interfaces;

import org.mapsforge.android.maps.MapContext;
import org.mapsforge.android.models.AbsMapView;

public interface OfflineMapManager extends MapManager, MapContext {
	byte CENTER_AUTO = 0;
		byte CENTER_FIRST_POINT = 1;
		byte CENTER_LAST_POINT = 2;
		byte CENTER_OF_POINTS_AREA = 3;
	
	void onMapLoaded(AbsMapView absMapView);

	void onMapCentered(AbsMapView absMapView);
	

	byte setMapCenter();

}
