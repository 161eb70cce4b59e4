/*
 * Forwards fence-tracking calls from JavaScript to FencesManager, first converting ReadableArray
 * and ReadableMap arguments into plain Java lists and maps. Every call passes the application
 * context, so none depends on an activity being in the foreground. checkFences is the only call
 * that returns a result, and it does so by handing the JS callback straight to FencesManager.
 */
package com.elvero.eagleridge.app_v2.modules;

import com.elvero.eagleridge.app_v2.logic.FencesManager;
import com.elvero.eagleridge.app_v2.utils.Utils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.Map;

public class FencesModule extends BaseModule {
    public static final String DATA_KEY = "data";

    public FencesModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "FencesModule";
    }

    @ReactMethod
    public void trackFences(ReadableArray data, boolean onlyActiveFences) {
        // onlyActiveFences is passed through unchanged; FencesManager decides what it means.
        FencesManager.getInstance().trackFences(getReactApplicationContext(), Utils.toList(data), onlyActiveFences);
    }

    @ReactMethod
    public void updateTrackedFences(ReadableArray data) {
        // Unlike trackFences, this takes no active-only flag; only the converted list is passed
        // on.
        FencesManager.getInstance().updateTrackedFences(getReactApplicationContext(), Utils.toList(data));
    }

    @ReactMethod
    public void refreshFences(ReadableMap data, boolean onlyActive) {
        // The map is converted before it is passed on, and FencesManager interprets its keys.
        Map<String, Object> extraData = Utils.toMap(data);
        FencesManager.getInstance().refreshFences(getReactApplicationContext(), extraData, onlyActive);
    }

    @ReactMethod
    public void resetFences() {
        // Takes no arguments from JS; the reset works on whatever FencesManager holds for this
        // context.
        FencesManager.getInstance().resetFences(getReactApplicationContext());
    }

    @ReactMethod
    public void checkFences(ReadableMap data, boolean onlyActiveFences, Callback callback) {
        // FencesManager invokes the callback, possibly later. A React Native callback can be
        // invoked only once, so it must not be called on more than one path.
        FencesManager.getInstance().checkFences(getReactApplicationContext(),
                Utils.toMap(data), onlyActiveFences, callback);
    }
}
