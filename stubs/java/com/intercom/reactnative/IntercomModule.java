package com.intercom.reactnative;

import android.app.Application;

/**
 * Stand-in for the Intercom React Native module (@intercom/intercom-react-native, not served
 * here). It opens no session; it keeps the keys it was initialised with so a test can read them.
 */
public class IntercomModule {
    private static String apiKey;
    private static String appId;

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        IntercomModule.apiKey = apiKey;
        IntercomModule.appId = appId;
    }

    public static synchronized String getApiKey() {
        return apiKey;
    }

    public static synchronized String getAppId() {
        return appId;
    }
}
