/*
 * Tells native code that the JavaScript index page has finished loading. indexPageLoaded sends an
 * action-only local broadcast, ON_FINISH_INDEX_LOAD, which receivers registered through
 * getBroadcastIntentFilter pick up. The same string is exposed to JS as a constant.
 */
package com.elvero.eagleridge.app_v2.modules;

import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

public class IndexLoadModule extends BaseModule {

    public static final String ON_FINISH_INDEX_LOAD = "ON_FINISH_INDEX_LOAD";

    public IndexLoadModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return "IndexLoadModule";
    }

    @ReactMethod
    public void indexPageLoaded(){
        // Uses the no-payload builder, so the intent has no extras and receivers should rely only
        // on the action.
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(getIntent(ON_FINISH_INDEX_LOAD));
    }



    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put(ON_FINISH_INDEX_LOAD, ON_FINISH_INDEX_LOAD);
        return constants;
    }

    /**
     * Lists only the index-load action, so receivers registered with it ignore every other
     * broadcast.
     */
    public static IntentFilter getBroadcastIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ON_FINISH_INDEX_LOAD);
        return intentFilter;
    }
}
