package com.calteren.wamiAPP.interfaces;

import java.util.List;

public interface PhotoManager {
	public List<String> setUrls();
	/**
	 * The argument is an int, not one of the URL strings from setUrls.
	 */
	public void onItemClick(int url);

}
