package com.calteren.wamiAPP.interfaces;

import android.view.View;

import com.calteren.wamiAPP.json.category.ItemChildren;

import java.util.ArrayList;

/**
 * Supplies the points a map shows and reacts to clicks on the map.
 */
public interface MapManager {
	
	public void onMapClick(View v);
	
	
	ArrayList<ItemChildren> getPointList();
	
	/**
	 * Contract with this method is that it's expected to notify the Base Activity class 
	 * that map points have changed (so, refresh)
	 * Call this method instead of refreshMapPoints() if the additional information to add is on something else than points
	 */
	void mapPointsChanged();
	
	/**
	 * hasLinkedMarker and showMapIconOnActionBar only report state; they change nothing.
	 */
	boolean hasLinkedMarker(); 

    boolean showMapIconOnActionBar();
}
