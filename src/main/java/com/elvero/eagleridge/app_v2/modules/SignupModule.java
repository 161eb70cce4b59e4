/*
 * Sends signup navigation from JavaScript as local broadcasts for the two actions in its filter.
 * getConstants builds its map by walking that same filter, so adding an action to
 * getBroadcastIntentFilter also exports it to JavaScript under its own name.
 */
package com.elvero.eagleridge.app_v2.modules;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SignupModule extends BaseModule {

    public static final String SIGNUP_CONTINUE = "SIGNUP_CONTINUE";
    public static final String CUSTOMIZE_SERVER = "CUSTOMIZE_SERVER";

    public SignupModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    public static IntentFilter getBroadcastIntentFilter() {
        IntentFilter ret = new IntentFilter();
        ret.addAction(SIGNUP_CONTINUE);
        ret.addAction(CUSTOMIZE_SERVER);
        return ret;
    }

    @Override
    public String getName() {
        return "SignupModule";
    }

    @NonNull
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> ret = new HashMap<>();
        IntentFilter filter = getBroadcastIntentFilter();
        Iterator<String> iterator = filter.actionsIterator();
        while (iterator.hasNext()) {
            String action = iterator.next();
            ret.put(action, action);
        }
        return ret;
    }

    @ReactMethod
    public void transitTo(String page, ReadableMap map) {
        // With no current activity the request is dropped silently: nothing is broadcast and no
        // error reaches JavaScript.
        Activity activity = getCurrentActivity();
        if (activity != null) {
            Intent intent = getIntent(page, map);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    @ReactMethod
    public void setServerAndTransit(ReadableMap map) {
        // The action is always CUSTOMIZE_SERVER, whatever the map holds. Unlike transitTo, this
        // sends through the application context and needs no current activity.
        Intent intent = getIntent(CUSTOMIZE_SERVER, map);
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(intent);
    }
}
