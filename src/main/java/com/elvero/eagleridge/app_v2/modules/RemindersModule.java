/*
 * Bridges the JavaScript reminder list to the RemindersManager singleton. setReminders either
 * replaces the stored reminders with the converted array or clears them all. The module exports no
 * constants and its filter holds no actions, so it only takes calls from JavaScript.
 */
package com.elvero.eagleridge.app_v2.modules;

import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.elvero.eagleridge.app_v2.logic.local_reminders.RemindersManager;
import com.elvero.eagleridge.app_v2.utils.Utils;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class RemindersModule extends BaseModule {
    public static final String TAG = "RemindersModule";

    /**
     * Holds no actions, so a receiver registered with it matches no broadcast.
     */
    public static IntentFilter getBroadcastIntentFilter() {
        return new IntentFilter();
    }

    public RemindersModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @NonNull
    @Override
    public Map<String, Object> getConstants() {
        return new HashMap<>();
    }

    @ReactMethod
    public void setReminders(ReadableArray reminders) {
        // A null or empty array means "no reminders" and goes to clearAllReminders instead of an
        // update.
        if (reminders != null && reminders.size() > 0) {
            try {
                JSONArray json = Utils.convertArrayToJson(reminders);
                RemindersManager.getInstance().updateReminders(getReactApplicationContext(), json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            RemindersManager.getInstance().clearAllReminders(getReactApplicationContext());
        }
    }

}
