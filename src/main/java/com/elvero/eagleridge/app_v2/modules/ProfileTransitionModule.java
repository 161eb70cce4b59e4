/*
 * Routes profile, content and workflow navigation from JavaScript to native screens through local
 * broadcasts. The eight page names are declared once and published twice: to JS through
 * getConstants and to native receivers through getBroadcastIntentFilter, so both sides match on
 * the same strings. transitTo packs the chosen name and the converted payload into an intent
 * through BaseModule. The payload goes under "data", with "flowLevel" set to the page name.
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

public class ProfileTransitionModule extends BaseModule {
    /**
     * Each value equals its own name, so renaming a value changes both the action JS sends and the
     * action receivers match.
     */
    public static final String PROFILE_PAGE = "PROFILE_PAGE";
    public static final String PROFILE_SETTINGS_PAGE = "PROFILE_SETTINGS_PAGE";
    public static final String PROFILE_NOTIFICATION_SETTINGS_PAGE = "PROFILE_NOTIFICATION_SETTINGS_PAGE";
    public static final String PROFILE_ENTRIES_HISTORY_PAGE = "PROFILE_ENTRIES_HISTORY_PAGE";
    public static final String PROFILE_ACTIVITY_PAGE = "PROFILE_ACTIVITY_PAGE";
    public static final String PROFILE_SHARED_WITH_ME_PAGE = "PROFILE_SHARED_WITH_ME_PAGE";
    public static final String CONTENT_PAGE = "CONTENT_PAGE";
    public static final String WORKFLOW_PAGE = "WORKFLOW_PAGE";

    /**
     * Hides BaseModule.DATA_KEY with the same value, and the two must stay equal because the
     * inherited builder uses the base one.
     */
    public static final String DATA_KEY = "data";

    public ProfileTransitionModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ProfileTransitionModule";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // A new page must be added both here and in getBroadcastIntentFilter. If it is listed in
        // only one place, it is either unknown to JS or never delivered to filtered receivers.
        final Map<String, Object> constants = new HashMap<>();
        constants.put(PROFILE_PAGE, PROFILE_PAGE);
        constants.put(PROFILE_SETTINGS_PAGE, PROFILE_SETTINGS_PAGE);
        constants.put(PROFILE_NOTIFICATION_SETTINGS_PAGE, PROFILE_NOTIFICATION_SETTINGS_PAGE);
        constants.put(PROFILE_ENTRIES_HISTORY_PAGE, PROFILE_ENTRIES_HISTORY_PAGE);
        constants.put(PROFILE_ACTIVITY_PAGE, PROFILE_ACTIVITY_PAGE);
        constants.put(PROFILE_SHARED_WITH_ME_PAGE, PROFILE_SHARED_WITH_ME_PAGE);
        constants.put(CONTENT_PAGE, CONTENT_PAGE);
        constants.put(WORKFLOW_PAGE, WORKFLOW_PAGE);
        return constants;
    }

    @ReactMethod
    public void transitTo(String navigationString, ReadableMap readableMap) {
        // Example: transitTo("WORKFLOW_PAGE", {workflowId: 3}) broadcasts action WORKFLOW_PAGE
        // with data {workflowId: 3, flowLevel: "WORKFLOW_PAGE"}. Using the application context
        // keeps this independent of any activity.
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(getIntent(navigationString, readableMap));
    }

    /**
     * Must list the same eight actions as getConstants, in any order; an action missing here is
     * broadcast but not delivered to receivers using this filter.
     */
    public static IntentFilter getBroadcastIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PROFILE_PAGE);
        intentFilter.addAction(PROFILE_SETTINGS_PAGE);
        intentFilter.addAction(PROFILE_NOTIFICATION_SETTINGS_PAGE);
        intentFilter.addAction(PROFILE_ENTRIES_HISTORY_PAGE);
        intentFilter.addAction(PROFILE_ACTIVITY_PAGE);
        intentFilter.addAction(PROFILE_SHARED_WITH_ME_PAGE);
        intentFilter.addAction(CONTENT_PAGE);
        intentFilter.addAction(WORKFLOW_PAGE);
        return intentFilter;
    }

}
