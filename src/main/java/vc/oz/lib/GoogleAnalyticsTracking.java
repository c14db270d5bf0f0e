/*
 * Serves as the application object and creates analytics trackers on demand, caching one per
 * TrackerName so repeated calls return the same instance.
 */
package vc.oz.lib;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: keeps one analytics Tracker per TrackerName.
 */
public class GoogleAnalyticsTracking extends Application {

	private static final String PROPERTY_ID = "UA-00000000-0";

	public enum TrackerName {
		GLOBAL_TRACKER,
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Synchronized so that two threads asking for the same name cannot both create a tracker.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}
}
