/*
 * Only records hits; the real tracker sends them to Google Analytics.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Analytics v3 class of the same name. A hit is the fields set on the
 * tracker, its tracking id ("&tid") and the parameters sent, the latter winning; the tracker keeps
 * every hit it is sent.
 */
public class Tracker {
	private final String trackingId;
	private final Map<String, String> fields = new HashMap<String, String>();
	private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	/**
	 * Sets a field for every later hit, e.g. "&cd" (the screen name).
	 */
	public synchronized void set(String key, String value) {
		this.fields.put(key, value);
	}

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(this.fields);
		hit.put("&tid", this.trackingId);
		hit.putAll(params);
		this.sentHits.add(Collections.unmodifiableMap(hit));
	}

	/**
	 * @return the hits sent so far, oldest first.
	 */
	public synchronized List<Map<String, String>> getSentHits() {
		return new ArrayList<Map<String, String>>(this.sentHits);
	}
}
