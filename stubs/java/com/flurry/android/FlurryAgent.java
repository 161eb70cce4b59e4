package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics agent (com.flurry.android:analytics, not served here). It
 * sends nothing.
 */
public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String key) {
    }

    public static void logEvent(String eventId) {
    }

    public static void setUserId(String id) {
    }
}
