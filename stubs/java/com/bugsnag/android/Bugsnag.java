package com.bugsnag.android;

import android.content.Context;

/**
 * Stand-in for the Bugsnag crash reporter (com.bugsnag:bugsnag-android, not served here). It
 * reports nothing.
 */
public final class Bugsnag {

    private Bugsnag() {
    }

    public static void start(Context context) {
    }
}
