/*
 * Turns JavaScript navigation requests for shift scheduling screens into local broadcasts.
 * transitTo sends an Intent built by the inherited getIntent from a page name and a map.
 * updateShiftId sends the fixed UPDATE_SHIFT_ID action with the id under the SHIFT_ID extra.
 * getBroadcastIntentFilter lists the actions a receiver must register for to see these broadcasts,
 * and getConstants exports page names to JavaScript, each mapped to itself.
 */
package com.elvero.eagleridge.app_v2.modules;

import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

public class ShiftScheduleModule extends BaseModule {

    /**
     * Extra key under which updateShiftId stores the shift id, so a receiver must read the same
     * key.
     */
    public static final String SHIFT_ID = "SHIFT_ID";
    public static final String DIRECTORY_USER_PAGE = "DIRECTORY_USER_PAGE";
    public static final String UPDATE_SHIFT_ID = "UPDATE_SHIFT_ID";
    public static final String CHAT_NAVIGATION_PAGE = "CHAT_NAVIGATION_PAGE";
    public static final String ADMIN_SCHEDULER_ACTIVITY = "ADMIN_SCHEDULER_ACTIVITY";
    public static final String ADMIN_SCHEDULER_SHIFT_ACTIVITY = "ADMIN_SCHEDULER_SHIFT_ACTIVITY";
    public static final String ADMIN_SCHEDULER_SHIFT_DETAILS = "ADMIN_SCHEDULER_SHIFT_DETAILS";
    public static final String ADMIN_SINGLE_SCHEDULER = "ADMIN_SINGLE_SCHEDULER";

    /**
     * Seven actions. CHAT_NAVIGATION_PAGE is the same string as in TimeClockModule and
     * TransitionModule, so one broadcast with it matches receivers registered with any of these
     * filters.
     */
    public static IntentFilter getBroadcastIntentFilter() {
        IntentFilter ret = new IntentFilter();
        ret.addAction(CHAT_NAVIGATION_PAGE);
        ret.addAction(UPDATE_SHIFT_ID);
        ret.addAction(DIRECTORY_USER_PAGE);
        ret.addAction(ADMIN_SINGLE_SCHEDULER);
        ret.addAction(ADMIN_SCHEDULER_ACTIVITY);
        ret.addAction(ADMIN_SCHEDULER_SHIFT_ACTIVITY);
        ret.addAction(ADMIN_SCHEDULER_SHIFT_DETAILS);
        return ret;
    }

    public ShiftScheduleModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ShiftScheduleModule";
    }

    @NonNull
    @Override
    public Map<String, Object> getConstants() {
        // Exports six of the seven filter actions. UPDATE_SHIFT_ID is left out, so JavaScript
        // reaches that action only through updateShiftId.
        Map<String, Object> constants = new HashMap<>();
        constants.put(CHAT_NAVIGATION_PAGE, CHAT_NAVIGATION_PAGE);
        constants.put(DIRECTORY_USER_PAGE, DIRECTORY_USER_PAGE);
        constants.put(ADMIN_SINGLE_SCHEDULER,ADMIN_SINGLE_SCHEDULER);
        constants.put(ADMIN_SCHEDULER_ACTIVITY, ADMIN_SCHEDULER_ACTIVITY);
        constants.put(ADMIN_SCHEDULER_SHIFT_ACTIVITY, ADMIN_SCHEDULER_SHIFT_ACTIVITY);
        constants.put(ADMIN_SCHEDULER_SHIFT_DETAILS, ADMIN_SCHEDULER_SHIFT_DETAILS);
        return constants;
    }

    @ReactMethod
    public void transitTo(String page, ReadableMap map) {
        Intent intent = getIntent(page, map);

        // Sent through the application context, so it goes out even when no activity is current.
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(intent);
    }

    @ReactMethod
    public void updateShiftId(String shiftId) {
        Intent intent = new Intent();
        intent.setAction(UPDATE_SHIFT_ID);
        intent.putExtra(SHIFT_ID, shiftId);
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(intent);
    }
}
