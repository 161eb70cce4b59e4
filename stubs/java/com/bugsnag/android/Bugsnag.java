package com.bugsnag.android;

import android.content.Context;

/**
 * Stand-in for the Bugsnag crash reporter (com.bugsnag:bugsnag-android, not served here). It
 * reports nothing; it keeps the context it was started with so a test can see that it ran.
 */
public final class Bugsnag {
    private static Context startedWith;

    private Bugsnag() {
    }

    public static synchronized void start(Context context) {
        startedWith = context;
    }

    /**
     * The context of the last start, or null when start was never called.
     */
    public static synchronized Context getStartedWith() {
        return startedWith;
    }
}
