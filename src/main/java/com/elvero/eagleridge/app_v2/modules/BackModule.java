package com.elvero.eagleridge.app_v2.modules;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

/**
 * Lets JS press back on the screen in front, with the same effect as the device back button.
 */
public class BackModule extends BaseModule {

    public BackModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "BackModule";
    }

    /**
     * React methods run on the bridge thread, so the press is posted to the UI thread. With no
     * activity attached nothing happens.
     */
    @ReactMethod
    public void goBack() {
        final Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.onBackPressed();
            }
        });
    }
}
