/*
 * Broadcasts navigation to a single update page from JavaScript. The filter and the exported
 * constants both hold only SINGLE_UPDATE_PAGE, the same string TransitionModule registers, so a
 * receiver using either filter gets this broadcast.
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

public class UpdatesModule extends BaseModule {

    /**
     * Same "data" value as TransitionModule.DATA_KEY; nothing in this class reads it.
     */
    public static final String DATA_KEY = "data";
    public static final String SINGLE_UPDATE_PAGE = "SINGLE_UPDATE_PAGE";

    public static IntentFilter getBroadcastIntentFilter() {
        IntentFilter ret = new IntentFilter();
        ret.addAction(SINGLE_UPDATE_PAGE);
        return ret;
    }

    public UpdatesModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "UpdatesModule";
    }

    @NonNull
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        constants.put(SINGLE_UPDATE_PAGE, SINGLE_UPDATE_PAGE);
        return constants;
    }

    @ReactMethod
    public void transitTo(String page, ReadableMap map) {
        // The page argument goes to getIntent unchecked against SINGLE_UPDATE_PAGE, so the
        // broadcast carries whatever action name JavaScript passes.
        Intent intent = getIntent(page, map);

        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(intent);
    }
}
