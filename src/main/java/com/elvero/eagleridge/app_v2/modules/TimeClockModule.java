/*
 * Connects time clock screens in JavaScript to native code in two ways. transitTo broadcasts
 * navigation Intents built by the inherited getIntent, and the reminder methods forward to the
 * RemindersManager singleton, passing the current activity. Reminder ids arrive from JavaScript as
 * strings and are parsed to int here.
 */
package com.elvero.eagleridge.app_v2.modules;

import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.eagleridge.app_v2.logic.local_reminders.RemindersManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

public class TimeClockModule extends BaseModule {
    public static final String TAG = "TimeClockModule";
    public static final String TIME_CLOCK_PAGE = "TIME_CLOCK_PAGE";
    public static final String CHAT_NAVIGATION_PAGE = "CHAT_NAVIGATION_PAGE";
    public static final String ADMIN_SINGLE_TIME_CLOCK = "ADMIN_SINGLE_TIME_CLOCK";

    /**
     * ADMIN_SINGLE_TIME_CLOCK is registered here but not exported by getConstants.
     */
    public static IntentFilter getBroadcastIntentFilter() {
        IntentFilter ret = new IntentFilter();
        ret.addAction(TIME_CLOCK_PAGE);
        ret.addAction(ADMIN_SINGLE_TIME_CLOCK);
        ret.addAction(CHAT_NAVIGATION_PAGE);
        return ret;
    }

    public TimeClockModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @NonNull
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        constants.put(TIME_CLOCK_PAGE, TIME_CLOCK_PAGE);
        constants.put(CHAT_NAVIGATION_PAGE, CHAT_NAVIGATION_PAGE);
        return constants;
    }

    @ReactMethod
    public void transitTo(String page, ReadableMap map) {
        Intent intent = getIntent(page, map);
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(intent);
    }

    @ReactMethod
    public void createSingleReminder(ReadableMap reminder, ReadableMap assetFlow) {
        // The asset flow map is nested under the "assetFlow" key of the reminder data, and then
        // the whole map becomes one JSONObject.
        HashMap<String, Object> reminderData = reminder.toHashMap();
        reminderData.put("assetFlow", assetFlow.toHashMap());
        JSONObject reminderJson = new JSONObject(reminderData);
        RemindersManager.getInstance().createSingleReminder(getCurrentActivity(), reminderJson, false);
    }

    @ReactMethod
    public void delayTodayReminderByDay(String id, String assetName) {
        // Integer.parseInt turns "42" into 42 and throws NumberFormatException for text that is
        // not a whole number, such as "abc". The current activity is passed as is, even when none
        // is shown.
        RemindersManager.getInstance().delayTodayReminderByDay(getCurrentActivity(), Integer.parseInt(id), assetName);
    }

    @ReactMethod
    public void removeSingleReminder(String id, String assetName) {
        // Same id parsing as delayTodayReminderByDay.
        RemindersManager.getInstance().removeSingleReminder(getCurrentActivity(), Integer.parseInt(id), assetName);
    }

    @ReactMethod
    public void printScheduledLocalNotifications() {
        HashSet ids = RemindersManager.getInstance().getPendingReminderIdsFromPreferences();

        // Null from the preferences read means there is nothing to log.
        if (ids == null) {
            return;
        }

        Log.d(TAG, ids.toString());
        Log.d(TAG, "printScheduledLocalNotifications :: " + ids.toString());
    }
}
