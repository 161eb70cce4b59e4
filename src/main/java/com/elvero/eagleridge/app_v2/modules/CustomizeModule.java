/*
 * Bridges admin customization navigation from JavaScript to native screens. JS reads the two page
 * names from getConstants, then calls transitTo with one of them plus a payload. The inherited
 * builder packs both into a local broadcast. Native receivers register with
 * getBroadcastIntentFilter, so they receive exactly those two actions and nothing else sent
 * through this module.
 */
package com.elvero.eagleridge.app_v2.modules;

import android.content.IntentFilter;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

public class CustomizeModule extends BaseModule {

    /**
     * Also returned by getName, so it is the name JS uses to look up this module.
     */
    public static final String TAG = "CustomizeModule";

    public static final String CUSTOMIZE_ADMIN_MAIN_PAGE = "CUSTOMIZE_ADMIN_MAIN_PAGE";
    public static final String WORKFLOW_ADMIN_MAIN_PAGE = "WORKFLOW_ADMIN_MAIN_PAGE";

    public CustomizeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // Each value equals its key, so the string JS passes back is the exact action listed in
        // the filter below.
        constants.put(CUSTOMIZE_ADMIN_MAIN_PAGE, CUSTOMIZE_ADMIN_MAIN_PAGE);
        constants.put(WORKFLOW_ADMIN_MAIN_PAGE, WORKFLOW_ADMIN_MAIN_PAGE);
        return constants;
    }

    @ReactMethod
    public void transitTo(String navigationString, ReadableMap readableMap) {
        // Always uses the application context, so sending works whether or not an activity is
        // attached.
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(getIntent(navigationString, readableMap));
    }

    public static IntentFilter getBroadcastIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CUSTOMIZE_ADMIN_MAIN_PAGE);
        intentFilter.addAction(WORKFLOW_ADMIN_MAIN_PAGE);
        return intentFilter;
    }
}
