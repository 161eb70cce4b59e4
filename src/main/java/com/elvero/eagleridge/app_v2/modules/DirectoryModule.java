/*
 * Sends directory navigation requests from JavaScript to native code as local broadcasts.
 * transitTo uses the inherited builder, so the payload arrives under "data" with "flowLevel"
 * naming the page. getConstants and getBroadcastIntentFilter expose the same two action strings,
 * so JS senders and native receivers agree on them.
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

public class DirectoryModule extends BaseModule {

    public static final String DIRECTORY_USER_PAGE = "DIRECTORY_USER_PAGE";
    public static final String CHAT_NAVIGATION_PAGE = "CHAT_NAVIGATION_PAGE";

    /**
     * Redeclares BaseModule.DATA_KEY with the same value, hiding the inherited field. The
     * inherited builder still uses BaseModule's constant, so the two must stay equal.
     */
    public static final String DATA_KEY = "data";

    public DirectoryModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "DirectoryModule";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put(DIRECTORY_USER_PAGE, DIRECTORY_USER_PAGE);
        constants.put(CHAT_NAVIGATION_PAGE, CHAT_NAVIGATION_PAGE);
        return constants;
    }

    @ReactMethod
    public void transitTo(String navigationString, ReadableMap readableMap) {

        // The action is not checked against the filter, so a string other than the two listed is
        // broadcast but not delivered to receivers using this filter.
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(getIntent(navigationString, readableMap));
    }

    public static IntentFilter getBroadcastIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DIRECTORY_USER_PAGE);
        intentFilter.addAction(CHAT_NAVIGATION_PAGE);
        return intentFilter;
    }
}
