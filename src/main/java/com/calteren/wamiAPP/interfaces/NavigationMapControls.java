package com.calteren.wamiAPP.interfaces;

import android.location.Location;
import android.view.View;

public interface NavigationMapControls {
	
	/**
	 * Returns the listener used when the user clicks on the map
	 * icon in the action bar.
	 */
	View.OnClickListener getMapListener();
	
	void refreshMapPoints();
	
	void notifyMapDataChanged();

	/**
	 * Receives a new device location to update the user's position on the map.
	 */
	void updateMyPosition(Location location);
	
}
