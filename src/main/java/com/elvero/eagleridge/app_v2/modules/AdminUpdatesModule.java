/*
 * Bridges three admin-updates route names to JavaScript and rebroadcasts each transitTo request as
 * an in-process Intent built by getIntent, for native receivers registered with the filter from
 * getBroadcastIntentFilter. getConstants and the filter list the same three names, so every name
 * JavaScript reads from the constants is one the filter holds.
 */
package com.elvero.eagleridge.app_v2.modules;

import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

public class AdminUpdatesModule extends BaseModule {

    public static final String DATA_KEY = "data";
    public static final String ADMIN_UPDATES_COMPOSER_PAGE = "ADMIN_UPDATES_COMPOSER_PAGE";
    /**
     * Same value as AdminTransitionModule.ADMIN_UPDATES_MAIN_PAGE, so a receiver registered with
     * either module's filter matches intents with this action.
     */
    public static final String ADMIN_UPDATES_MAIN_PAGE = "ADMIN_UPDATES_MAIN_PAGE";
    public static final String ADMIN_UPDATES_UPDATE_COMPOSER_TO_UPDATE_MAIN = "ADMIN_UPDATES_UPDATE_COMPOSER_TO_UPDATE_MAIN";

    public static IntentFilter getBroadcastIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ADMIN_UPDATES_COMPOSER_PAGE);
        filter.addAction(ADMIN_UPDATES_MAIN_PAGE);
        filter.addAction(ADMIN_UPDATES_UPDATE_COMPOSER_TO_UPDATE_MAIN);
        return filter;
    }

    public AdminUpdatesModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public Map<String, Object> getConstants() {
        HashMap<String, Object> constants = new HashMap<>();
        constants.put(ADMIN_UPDATES_COMPOSER_PAGE, ADMIN_UPDATES_COMPOSER_PAGE);
        constants.put(ADMIN_UPDATES_MAIN_PAGE, ADMIN_UPDATES_MAIN_PAGE);
        constants.put(ADMIN_UPDATES_UPDATE_COMPOSER_TO_UPDATE_MAIN, ADMIN_UPDATES_UPDATE_COMPOSER_TO_UPDATE_MAIN);
        return constants;
    }

    @Override
    public String getName() {
        return "AdminUpdatesModule";
    }

    @ReactMethod
    public void transitTo(String route, ReadableMap data) {
        Intent intent = getIntent(route, data);
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(intent);
    }
}
