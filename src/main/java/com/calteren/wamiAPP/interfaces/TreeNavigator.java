package com.calteren.wamiAPP.interfaces;

import android.widget.AbsListView;

import com.calteren.wamiAPP.json.category.ItemChildren;

import java.util.ArrayList;

import org.mapsforge.core.model.GeoPoint;

/**
 * Keeps the route as a list of Integer ids.
 */
public interface TreeNavigator {
	ArrayList<Integer> getRoute();
	
	boolean setRoute(ArrayList<Integer> route);

	boolean addToRoute(Integer child);

    /**
     * Overload chosen by boxing: an int argument selects this method, which returns an Integer,
     * while an Integer argument selects the boolean overload below.
     */
    Integer removeFromRoute(int leftLimit);

	boolean removeFromRoute(Integer id);
		
	boolean removeAll();
	
	boolean isEmptied();

	void onListSetup(AbsListView listView);
	
	/* It is supposed that an activity which needs to completely manage the
	 * list of navigation might benefit for an event happened inside some other thing 
	 * like a button in the showed list that changes in kind the list elements or the 
	 * enabling or disabling of some elements.
	 * Use this method instead of callAccessListener
	 */
	void onListChanged();
	
	TreeNavigator getNavigator();

    boolean pop();

    int getCurrentPosition();

    void openMapAndFocusMarker(GeoPoint selectedPoint, ItemChildren children);
}
