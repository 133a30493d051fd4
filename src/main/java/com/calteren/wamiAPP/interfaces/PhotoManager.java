package com.calteren.wamiAPP.interfaces;

import java.util.List;

public interface PhotoManager {
	public List<String> setUrls();
	/**
	 * The argument is the position of the URL in the list from setUrls.
	 */
	public void onItemClick(int position);

}
