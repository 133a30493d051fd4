/*
 * Extends the map controls with a getter for an AbsMapView.
 */
package com.calteren.wamiAPP.interfaces;

import org.mapsforge.android.models.AbsMapView;

public interface NavigationOfflineMapControls extends NavigationMapControls {
    AbsMapView getMapView();
}
