package com.elvero.eagleridge.app_v2.logic;

import android.content.Context;
import android.provider.Settings;

/**
 * Identifies this device to the server (login and push requests) and to the React screens.
 */
public class DeviceInfoManager {

    /**
     * The ANDROID_ID: from API 26 it is scoped to the app's signing key and user, and it changes
     * on a factory reset.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
