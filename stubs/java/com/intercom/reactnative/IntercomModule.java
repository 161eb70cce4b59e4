package com.intercom.reactnative;

import android.app.Application;

/**
 * Stand-in for the Intercom React Native module (@intercom/intercom-react-native, not served
 * here). It opens no session.
 */
public class IntercomModule {

    public static void initialize(Application application, String apiKey, String appId) {
    }
}
