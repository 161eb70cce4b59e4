package com.facebook.react;

import android.app.Application;

/**
 * Stand-in for React Native's ReactNativeHost: holds the application's ReactInstanceManager,
 * which the subclass supplies.
 */
public abstract class ReactNativeHost {

    private final Application mApplication;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    public abstract ReactInstanceManager getReactInstanceManager();

    protected final Application getApplication() {
        return mApplication;
    }
}
