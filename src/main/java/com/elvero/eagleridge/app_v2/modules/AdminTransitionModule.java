/*
 * Exposes a set of admin screen route names to JavaScript, along with a transitTo call that builds
 * an Intent from a route and its data and broadcasts it inside the app process through
 * LocalBroadcastManager. JavaScript receives the names through getConstants. Native code receives
 * them through the IntentFilter from getBroadcastIntentFilter, so a receiver registered with that
 * filter can hear the transitions JavaScript asks for. Nothing is kept between calls, and each
 * transitTo is an independent broadcast.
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

public class AdminTransitionModule extends BaseModule {

    public static final String DATA_KEY = "data";
    public static final String USERS_PAGE = "ADMIN_USERS_PAGE";
    /**
     * Same string as AdminUsersModule.USERS_INSTANCE_PAGE, so an intent with this action matches
     * both modules' filters.
     */
    public static final String USERS_INSTANCE_PAGE = "ADMIN_USERS_INSTANCE_PAGE";
    public static final String ACTIVITY_PAGE = "ADMIN_ACTIVITY_PAGE";
    public static final String ADMIN_TIMECLOCK_PAGE = "ADMIN_TIMECLOCK_PAGE";
    /**
     * Same string as AdminUpdatesModule.ADMIN_UPDATES_MAIN_PAGE, so receivers registered with
     * either module's filter match this action.
     */
    public static final String ADMIN_UPDATES_MAIN_PAGE = "ADMIN_UPDATES_MAIN_PAGE";
    public static final String ADMIN_SINGLE_TIME_CLOCK = "ADMIN_SINGLE_TIME_CLOCK";
    public static final String ADMIN_SINGLE_SCHEDULER = "ADMIN_SINGLE_SCHEDULER";
    public static final String ADMIN_CONTENT_STRUCTURE_SELECT_PAGE = "ADMIN_CONTENT_STRUCTURE_SELECT_PAGE";
    public static final String ADMIN_TIMECLOCK_SELECT_PAGE = "ADMIN_TIMECLOCK_SELECT_PAGE";
    public static final String ADMIN_SCHEDULER_SELECT_PAGE = "ADMIN_SCHEDULER_SELECT_PAGE";
    public static final String WORKFLOW_ADMIN_MAIN_PAGE = "WORKFLOW_ADMIN_MAIN_PAGE";
    public static final String CUSTOMIZE_ADMIN_MAIN_PAGE = "CUSTOMIZE_ADMIN_MAIN_PAGE";

    /**
     * Static, so a native receiver can register without a module instance. IntentFilter matches by
     * action string, so a receiver using this filter only gets intents whose action is one of the
     * values added here.
     */
    public static IntentFilter getBroadcastIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(USERS_PAGE);
        filter.addAction(ACTIVITY_PAGE);
        filter.addAction(USERS_INSTANCE_PAGE);
        filter.addAction(ADMIN_TIMECLOCK_PAGE);
        filter.addAction(ADMIN_UPDATES_MAIN_PAGE);
        filter.addAction(ADMIN_SINGLE_TIME_CLOCK);
        filter.addAction(ADMIN_SINGLE_SCHEDULER);
        filter.addAction(ADMIN_CONTENT_STRUCTURE_SELECT_PAGE);
        filter.addAction(WORKFLOW_ADMIN_MAIN_PAGE);
        filter.addAction(CUSTOMIZE_ADMIN_MAIN_PAGE);
        return filter;
    }

    public AdminTransitionModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public Map<String, Object> getConstants() {
        // Each entry maps a name to itself, so JavaScript reads the route string from the module
        // constants and passes it back unchanged as route to transitTo.
        HashMap<String, Object> constants = new HashMap<>();
        constants.put(USERS_PAGE, USERS_PAGE);
        constants.put(ACTIVITY_PAGE, ACTIVITY_PAGE);
        constants.put(USERS_INSTANCE_PAGE, USERS_INSTANCE_PAGE);
        constants.put(ADMIN_TIMECLOCK_PAGE, ADMIN_TIMECLOCK_PAGE);
        constants.put(ADMIN_UPDATES_MAIN_PAGE, ADMIN_UPDATES_MAIN_PAGE);
        constants.put(ADMIN_SINGLE_TIME_CLOCK, ADMIN_SINGLE_TIME_CLOCK);
        constants.put(ADMIN_SINGLE_SCHEDULER, ADMIN_SINGLE_SCHEDULER);
        constants.put(ADMIN_CONTENT_STRUCTURE_SELECT_PAGE, ADMIN_CONTENT_STRUCTURE_SELECT_PAGE);
        constants.put(WORKFLOW_ADMIN_MAIN_PAGE, WORKFLOW_ADMIN_MAIN_PAGE);
        constants.put(CUSTOMIZE_ADMIN_MAIN_PAGE, CUSTOMIZE_ADMIN_MAIN_PAGE);
        return constants;
    }

    @Override
    public String getName() {
        // JavaScript looks up this module among React Native's native modules by this name, so it
        // must differ from the other modules' names.
        return "AdminTransitionModule";
    }

    @ReactMethod
    public void transitTo(String route, ReadableMap data) {
        Intent intent = getIntent(route, data);

        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(intent);
    }
}
