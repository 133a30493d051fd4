package com.calteren.wamiAPP.interfaces;

import com.calteren.wamiAPP.json.category.ItemChildren;

import java.util.ArrayList;

public interface NavigationListControls {
	
	/**
	 * This overload checks the given list, while the one without arguments checks the current one.
	 */
	boolean hasPositionToShow(ArrayList<ItemChildren> a);

	boolean hasPositionToShow();

    void showNext(ItemChildren parent);
	
	ArrayList<ItemChildren> getItemChildrens();
	
	void notifyDataChanged();
	
	void returnToPrevious();
	
	/**
	 * show a dialog to select the order for the showed list
	 */
	void showOrderDialog();
}
