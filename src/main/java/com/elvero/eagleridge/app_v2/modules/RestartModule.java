/*
 * Gives JavaScript a single restart call that hands off to the ReactManager singleton. Unlike the
 * sibling modules it extends ReactContextBaseJavaModule directly, so it has no broadcast filter or
 * constants.
 */
package com.elvero.eagleridge.app_v2.modules;

import com.elvero.eagleridge.app_v2.logic.ReactManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RestartModule extends ReactContextBaseJavaModule {

    public RestartModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RestartModule";
    }

    @ReactMethod
    public void restart() {
        ReactManager.getInstance().restart();
    }

}
