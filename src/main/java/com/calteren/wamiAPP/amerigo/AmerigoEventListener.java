/*
 * Callback through which Amerigo reports its suggested points of interest or a failure.
 */
package com.calteren.wamiAPP.amerigo;

import com.calteren.wamiAPP.json.category.ItemChildren;

import java.util.List;

public interface AmerigoEventListener {
	/**
	 * Called instead of onResultsRetrieved when a finished computation yields a null or empty
	 * list.
	 */
	public void onRetrieveError();
	public void onResultsRetrieved(List<ItemChildren> items);
}
