/*
 * Sends navigation to the workflow admin screen from JavaScript as a local broadcast.
 * WORKFLOW_ADMIN_MAIN_PAGE is the only action in the filter and the only exported constant, and
 * TAG doubles as the module name JavaScript looks up.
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

public class WorkflowModule extends BaseModule {

    public static final String TAG = "WorkflowModule";
    public static final String WORKFLOW_ADMIN_MAIN_PAGE = "WORKFLOW_ADMIN_MAIN_PAGE";

    public static IntentFilter getBroadcastIntentFilter() {
        IntentFilter ret = new IntentFilter();
        ret.addAction(WORKFLOW_ADMIN_MAIN_PAGE);
        return ret;
    }

    public WorkflowModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript finds this module under "WorkflowModule", so renaming TAG also renames the
        // module on the JavaScript side.
        return TAG;
    }

    @NonNull
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        constants.put(WORKFLOW_ADMIN_MAIN_PAGE, WORKFLOW_ADMIN_MAIN_PAGE);
        return constants;
    }

    @ReactMethod
    public void transitTo(String page, ReadableMap map) {
        // The page is not checked against the filter's single action. Sending through the
        // application context works without a current activity.
        Intent intent = getIntent(page, map);
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(intent);
    }
}
