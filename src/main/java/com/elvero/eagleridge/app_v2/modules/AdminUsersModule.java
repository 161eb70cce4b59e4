/*
 * Lets JavaScript open admin-user screens and push user updates to native code by broadcasting
 * Intents inside the app process. transitTo takes its route from JavaScript, while updateUser
 * always uses the ADMIN_USERS_INSTANCE_PAGE_UPDATE route, so callers only supply the updated data.
 * Native receivers hear both through the filter from getBroadcastIntentFilter, which holds the
 * same three names that getConstants exposes.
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

public class AdminUsersModule extends BaseModule {

    public static final String DATA_KEY = "data";
    /**
     * Same value as AdminTransitionModule.USERS_INSTANCE_PAGE, so filters from both modules match
     * an intent with this action.
     */
    public static final String USERS_INSTANCE_PAGE = "ADMIN_USERS_INSTANCE_PAGE";
    public static final String USERS_INSTANCE_PAGE_UPDATE = "ADMIN_USERS_INSTANCE_PAGE_UPDATE";
    public static final String CHAT_NAVIGATION_PAGE = "CHAT_NAVIGATION_PAGE";

    public static IntentFilter getBroadcastIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(USERS_INSTANCE_PAGE);
        filter.addAction(USERS_INSTANCE_PAGE_UPDATE);
        filter.addAction(CHAT_NAVIGATION_PAGE);
        return filter;
    }

    public AdminUsersModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }
    @Override
    public Map<String, Object> getConstants() {
        // Every entry maps a name to itself, so JavaScript can pass the constant straight back as
        // the route.
        HashMap<String, Object> constants = new HashMap<>();
        constants.put(USERS_INSTANCE_PAGE, USERS_INSTANCE_PAGE);
        constants.put(USERS_INSTANCE_PAGE_UPDATE, USERS_INSTANCE_PAGE_UPDATE);
        constants.put(CHAT_NAVIGATION_PAGE,CHAT_NAVIGATION_PAGE);
        return constants;
    }

    @Override
    public String getName() {
        return "AdminUsersModule";
    }

    @ReactMethod
    public void transitTo(String route, ReadableMap data) {
        Intent intent = getIntent(route, data);
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(intent);
    }

    @ReactMethod
    public void updateUser(ReadableMap data) {
        Intent intent = getIntent(USERS_INSTANCE_PAGE_UPDATE, data);
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(intent);
    }
}
