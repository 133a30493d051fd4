/*
 * Builds app view hits only; there is no set, unlike the real MapBuilder.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics v3 class of the same name: builds the parameters of a hit.
 */
public class MapBuilder {
	private final Map<String, String> map = new HashMap<String, String>();

	private MapBuilder() {
	}

	/**
	 * @return a builder of an app view hit ("&t" = "appview"); the screen name comes from the
	 *         tracker's "&cd" field.
	 */
	public static MapBuilder createAppView() {
		MapBuilder builder = new MapBuilder();
		builder.map.put("&t", "appview");
		return builder;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(this.map);
	}
}
