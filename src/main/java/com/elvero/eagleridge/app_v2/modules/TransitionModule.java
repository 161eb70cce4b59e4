/*
 * Carries the main in-app navigation from JavaScript to native code as local broadcasts.
 * JavaScript reads the page names from getConstants, then calls transitTo with one of them and a
 * map. The inherited getIntent builds the Intent, which is logged and sent through the application
 * context. On the receiving side, the full filter holds the same eighteen actions that
 * getConstants exports, and the overload returns a copy without chosen actions. The filter and the
 * constant map are kept in step by hand, so a new page needs an entry in both.
 */
package com.elvero.eagleridge.app_v2.modules;

import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TransitionModule extends BaseModule {

    public static final String DATA_KEY = "data";
    /**
     * The value is "COURSES_PAGE", not the field name, so JavaScript sees this page under the key
     * COURSES_PAGE.
     */
    public static final String COURSE_PAGE_KEY = "COURSES_PAGE";
    public static final String SECTIONS_PAGE = "SECTIONS_PAGE";
    public static final String SECTION_CONTENTS_PAGE = "SECTION_CONTENTS_PAGE";
    public static final String CONTENT_PAGE = "CONTENT_PAGE";
    /**
     * Several names here share their string with other modules' actions (CHAT_NAVIGATION_PAGE,
     * TIME_CLOCK_PAGE, SINGLE_UPDATE_PAGE), so one broadcast can match receivers registered
     * through different modules' filters.
     */
    public static final String CHAT_NAVIGATION_PAGE = "CHAT_NAVIGATION_PAGE";
    public static final String SHIFT_SCHEDULE_PAGE = "SHIFT_SCHEDULE_PAGE";
    public static final String TIME_CLOCK_PAGE = "TIME_CLOCK_PAGE";
    public static final String UPDATE_PAGE = "UPDATE_PAGE";
    public static final String SINGLE_UPDATE_PAGE = "SINGLE_UPDATE_PAGE";
    public static final String FULL_SCREEN_CONTENT_PAGE = "FULL_SCREEN_CONTENT_PAGE";
    public static final String DIRECTORY_PAGE = "DIRECTORY_PAGE";
    public static final String CHAT_PAGE_FROM_PUSH = "CHAT_PAGE_FROM_PUSH";
    public static final String WORKFLOW_PAGE = "WORKFLOW_PAGE";
    public static final String TASK_MANAGEMENT_PAGE = "TASK_MANAGEMENT_PAGE";
    public static final String VIDEO_PLAYER_PAGE = "VIDEO_PLAYER_PAGE";
    public static final String EVENTS_PAGE = "EVENTS_PAGE";
    public static final String QUIZ_PAGE = "QUIZ_PAGE";
    public static final String ROTATABLE_PAGE = "ROTATABLE_PAGE";
    private static final String TAG = "TransitionModule";

    public static IntentFilter getBroadcastIntentFilter() {
        IntentFilter ret = new IntentFilter();
        ret.addAction(COURSE_PAGE_KEY);
        ret.addAction(SECTIONS_PAGE);
        ret.addAction(SECTION_CONTENTS_PAGE);
        ret.addAction(CONTENT_PAGE);
        ret.addAction(CHAT_NAVIGATION_PAGE);
        ret.addAction(FULL_SCREEN_CONTENT_PAGE);
        ret.addAction(DIRECTORY_PAGE);
        ret.addAction(SHIFT_SCHEDULE_PAGE);
        ret.addAction(TIME_CLOCK_PAGE);
        ret.addAction(UPDATE_PAGE);
        ret.addAction(SINGLE_UPDATE_PAGE);
        ret.addAction(CHAT_PAGE_FROM_PUSH);
        ret.addAction(WORKFLOW_PAGE);
        ret.addAction(TASK_MANAGEMENT_PAGE);
        ret.addAction(EVENTS_PAGE);
        ret.addAction(QUIZ_PAGE);
        ret.addAction(VIDEO_PLAYER_PAGE);
        ret.addAction(ROTATABLE_PAGE);
        return ret;
    }

    // Same actions as the full filter, minus the given ones
    public static IntentFilter getBroadcastIntentFilter(ArrayList<String> excludedActions) {
        // excludedActions must not be null. An empty list gives the full set of actions, and names
        // that aren't in the full filter have no effect.
        IntentFilter fullIntentFilter = getBroadcastIntentFilter();
        // Actions are copied one by one from a freshly built full filter, so the full filter
        // itself is never changed.
        IntentFilter finalIntentFilter = new IntentFilter();
        Iterator<String> iterator = fullIntentFilter.actionsIterator();
        while (iterator.hasNext()) {
            String action = iterator.next();
            // Each check scans the whole list, so the work is the number of actions times the
            // number of exclusions. For 18 actions and one exclusion that is 18 comparisons.
            if (!(excludedActions.contains(action))) {
                finalIntentFilter.addAction(action);
            }
        }
        return finalIntentFilter;
    }

    /**
     * Gives 17 of the 18 actions. The removed SINGLE_UPDATE_PAGE is the only action in
     * UpdatesModule's filter.
     */
    public static IntentFilter getBroadcastIntentFilterNoSingleUpdatePage(){
        ArrayList<String> toRemove = new ArrayList<>();
        toRemove.add(SINGLE_UPDATE_PAGE);
        return getBroadcastIntentFilter(toRemove);
    }

    public TransitionModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "TransitionModule";
    }

    @NonNull
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        constants.put(COURSE_PAGE_KEY, COURSE_PAGE_KEY);
        constants.put(SECTIONS_PAGE, SECTIONS_PAGE);
        constants.put(SECTION_CONTENTS_PAGE, SECTION_CONTENTS_PAGE);
        constants.put(CONTENT_PAGE, CONTENT_PAGE);
        constants.put(CHAT_NAVIGATION_PAGE, CHAT_NAVIGATION_PAGE);
        constants.put(FULL_SCREEN_CONTENT_PAGE, FULL_SCREEN_CONTENT_PAGE);
        constants.put(DIRECTORY_PAGE, DIRECTORY_PAGE);
        constants.put(SHIFT_SCHEDULE_PAGE, SHIFT_SCHEDULE_PAGE);
        constants.put(TIME_CLOCK_PAGE, TIME_CLOCK_PAGE);
        constants.put(UPDATE_PAGE, UPDATE_PAGE);
        constants.put(SINGLE_UPDATE_PAGE, SINGLE_UPDATE_PAGE);
        constants.put(CHAT_PAGE_FROM_PUSH, CHAT_PAGE_FROM_PUSH);
        constants.put(WORKFLOW_PAGE, WORKFLOW_PAGE);
        constants.put(TASK_MANAGEMENT_PAGE, TASK_MANAGEMENT_PAGE);
        constants.put(VIDEO_PLAYER_PAGE, VIDEO_PLAYER_PAGE);
        constants.put(EVENTS_PAGE, EVENTS_PAGE);
        constants.put(QUIZ_PAGE, QUIZ_PAGE);
        constants.put(ROTATABLE_PAGE, ROTATABLE_PAGE);
        return constants;
    }

    @ReactMethod
    public void transitTo(String page, ReadableMap map) {
        Intent intent = getIntent(page, map);
        // Logs the page and the extras that getIntent put into the Intent before it is sent.
        Log.d(TAG,"transitTo: " + page + "/bundle=" + intent.getExtras());
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(intent);
    }
}
