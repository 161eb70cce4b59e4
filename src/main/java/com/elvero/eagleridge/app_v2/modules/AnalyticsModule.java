/*
 * Forwards analytics page-hit and action reports as in-process broadcasts. JavaScript sends them
 * through the two ReactMethods, and native code through the static reportPageHit overloads that
 * take a Context. Both paths build the Intent with getIntent and send it through
 * LocalBroadcastManager. Receivers subscribe with getBroadcastIntentFilter, and getConstants is
 * derived from that same filter.
 */
package com.elvero.eagleridge.app_v2.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AnalyticsModule extends BaseModule {
    public static final String BI_REPORT_PAGEHIT = "BI_REPORT_PAGEHIT";
    public static final String BI_REPORT_ACTION = "BI_REPORT_ACTION";

    public AnalyticsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    public static IntentFilter getBroadcastIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BI_REPORT_PAGEHIT);
        filter.addAction(BI_REPORT_ACTION);
        return filter;
    }

    @Override
    public Map<String, Object> getConstants() {
        HashMap<String, Object> constants = new HashMap<>();
        // Built from the filter's own actions, so adding an action to getBroadcastIntentFilter
        // also exposes it to JavaScript. The two current actions give two entries, each mapped to
        // itself.
        Iterator<String> actions = getBroadcastIntentFilter().actionsIterator();
        while (actions.hasNext()) {
            String action = actions.next();
            constants.put(action, action);
        }

        return constants;
    }

    @ReactMethod
    public void reportPageHit(ReadableMap data) {
        // Without a current activity, for example while the app is in the background, the report
        // is dropped silently and JavaScript is not told.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity== null) {
            return;
        }

        Intent intent = getIntent(BI_REPORT_PAGEHIT, data);
        LocalBroadcastManager.getInstance(currentActivity).sendBroadcast(intent);
    }

    @ReactMethod
    public void reportAction(ReadableMap data) {
        // Same rule as reportPageHit: with no current activity, nothing is broadcast.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity== null) {
            return;
        }

        Intent intent = getIntent(BI_REPORT_ACTION, data);
        LocalBroadcastManager.getInstance(currentActivity).sendBroadcast(intent);
    }

    public static void reportPageHit(Context context, String page) {
        // Wraps one page name into a one-entry map under the key page. For example, "Home" gives
        // {page: "Home"}, the shape a caller of the HashMap overload supplies itself.
        HashMap map = new HashMap<>();
        map.put("page", page);
        LocalBroadcastManager.getInstance(context).sendBroadcast(getIntent(BI_REPORT_PAGEHIT, map));
    }

    /**
     * getIntent is called here from a static method with a plain HashMap, so the base class must
     * offer a static getIntent that accepts this map.
     */
    public static void reportPageHit(Context context, HashMap map) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(getIntent(BI_REPORT_PAGEHIT, map));
    }

    @Override
    public String getName() {
        return "AnalyticsModule";
    }
}
