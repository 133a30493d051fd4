/*
 * Extends OfflineMapManager with setDestination, which returns an ItemChildren.
 */
package com.calteren.wamiAPP.interfaces;

import com.calteren.wamiAPP.json.category.ItemChildren;

public interface OfflineDirectionsManager extends OfflineMapManager {
	
	ItemChildren setDestination();


}
