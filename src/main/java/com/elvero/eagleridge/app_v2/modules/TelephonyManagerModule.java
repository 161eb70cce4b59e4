/*
 * Exports the network country code to JavaScript as the constant CCA2, read from the system
 * TelephonyManager each time getConstants runs.
 */
package com.elvero.eagleridge.app_v2.modules;

import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TelephonyManagerModule extends BaseModule {

    public TelephonyManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    public String getCCA2() {
        TelephonyManager manager = (TelephonyManager) getReactApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            // Upper-casing with Locale.ROOT keeps the result independent of the device language,
            // so "us" becomes "US" on every device.
            return manager.getNetworkCountryIso().toUpperCase(Locale.ROOT);
        }
        // With no telephony service the constant is exported as null.
        return null;
    }

    @NonNull
    @Override
    public String getName() {
        return "TelephonyManagerModule";
    }

    @NonNull
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        constants.put("CCA2", getCCA2());
        return constants;
    }

}
