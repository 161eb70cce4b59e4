package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Flurry analytics agent (com.flurry.android:analytics, not served here). It
 * sends nothing; it keeps the api key, user id and logged events so a test can read them.
 */
public final class FlurryAgent {
    private static boolean logEnabled;
    private static String apiKey;
    private static String userId;
    private static final List<String> events = new ArrayList<>();

    private FlurryAgent() {
    }

    public static synchronized void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static synchronized void init(Context context, String key) {
        apiKey = key;
    }

    public static synchronized void logEvent(String eventId) {
        events.add(eventId);
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static synchronized boolean isLogEnabled() {
        return logEnabled;
    }

    /**
     * Null until init has been called.
     */
    public static synchronized String getApiKey() {
        return apiKey;
    }

    public static synchronized String getUserId() {
        return userId;
    }

    /**
     * A copy of the events logged so far, oldest first.
     */
    public static synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
