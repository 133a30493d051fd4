/*
 * Keeps one instance and one tracker per id and ignores the context, which the real class uses.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics v3 class of the same name (served by no registry). It sends
 * nothing over the network: its trackers keep the hits they are sent (see Tracker.getSentHits).
 */
public final class GoogleAnalytics {
	private static GoogleAnalytics instance;

	private final Logger logger = new Logger();
	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Logger getLogger() {
		return this.logger;
	}

	/**
	 * @return the tracker for the given tracking id, the same one on every call.
	 */
	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = this.trackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker(trackingId);
			this.trackers.put(trackingId, tracker);
		}
		return tracker;
	}
}
