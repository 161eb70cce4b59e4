/*
 * Base class for the app's React Native modules. It provides intent builders that turn a
 * navigation action and an optional payload into a local-broadcast Intent. The payload is stored
 * as a serializable HashMap under DATA_KEY, with an added "flowLevel" entry equal to the action.
 * Receivers can therefore read both the target screen and its data from a single extra. Subclasses
 * send these intents and publish matching IntentFilters.
 */
package com.elvero.eagleridge.app_v2.modules;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.elvero.eagleridge.app_v2.utils.Utils;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;

public class BaseModule extends ReactContextBaseJavaModule {

    /**
     * Bundle key under which every payload built here is stored.
     */
    public static final String DATA_KEY = "data";

    public static final String NAVBAR_RIGHT_BUTTON_STATE = "NAVBAR_RIGHT_BUTTON_STATE";

    public BaseModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "BaseModule";
    }

    public static IntentFilter getBroadcastIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NAVBAR_RIGHT_BUTTON_STATE);
        return intentFilter;
    }

    /**
     * If the conversion yields null, the intent still carries an empty bundle, so receivers must
     * cope with a missing DATA_KEY. Example: action "PROFILE_PAGE" with {id: 5} produces data =
     * {id: 5, flowLevel: "PROFILE_PAGE"}.
     */
    protected Intent getIntent(String navigationString, ReadableMap readableMap) {
        Intent intent = new Intent();
        intent.setAction(navigationString);
        Bundle bundle = new Bundle();
        HashMap<String, Object> intentData = (HashMap<String, Object>) Utils.toMap(readableMap);
        if(intentData != null) {
            intentData.put("flowLevel", navigationString);
            bundle.putSerializable(DATA_KEY, intentData);
        }
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Action-only variant with no extras, used for plain signals such as the index-load event.
     */
    protected Intent getIntent(String navigationString) {
        Intent intent = new Intent();
        intent.setAction(navigationString);
        return intent;
    }

    /**
     * The "flowLevel" entry is written into the map the caller passed in, so that map is changed
     * in place.
     */
    protected static Intent getIntent(String navigationString, HashMap intentData) {
        Intent intent = new Intent();
        intent.setAction(navigationString);
        Bundle bundle = new Bundle();
        if(intentData != null) {
            intentData.put("flowLevel", navigationString);
            bundle.putSerializable(DATA_KEY, intentData);
        }
        intent.putExtras(bundle);
        return intent;
    }
}
