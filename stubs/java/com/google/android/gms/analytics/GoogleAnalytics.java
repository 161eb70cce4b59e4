package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Analytics (com.google.android.gms:play-services-analytics, not served
 * here). One instance per process; it dispatches nothing and keeps the trackers it made.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final List<Tracker> trackers = new ArrayList<>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Seconds between dispatches of queued hits.
     */
    public void setLocalDispatchPeriod(int seconds) {
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }

    /**
     * A copy of the trackers made so far, oldest first.
     */
    public synchronized List<Tracker> getTrackers() {
        return new ArrayList<>(trackers);
    }
}
