package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for React Native's ReactContext. No JS runs on the JVM: the context holds the native
 * modules its packages made, the activity the host resumed, and records every event sent to JS.
 */
public class ReactContext extends ContextWrapper {

    private final Map<Class<?>, NativeModule> mNativeModules = new ConcurrentHashMap<>();
    private final List<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArrayList<>();
    private final List<Object[]> mEmittedEvents = Collections.synchronizedList(new ArrayList<Object[]>());
    private final DeviceEventManagerModule.RCTDeviceEventEmitter mDeviceEventEmitter =
            new DeviceEventManagerModule.RCTDeviceEventEmitter() {
                @Override
                public void emit(String eventName, Object data) {
                    mEmittedEvents.add(new Object[] {eventName, data});
                }
            };
    private volatile Activity mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * Registers the modules a package made, each under its own class.
     */
    public void addNativeModules(List<NativeModule> modules) {
        for (NativeModule module : modules) {
            mNativeModules.put(module.getClass(), module);
        }
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        return nativeModuleInterface.cast(mNativeModules.get(nativeModuleInterface));
    }

    /**
     * Only DeviceEventManagerModule.RCTDeviceEventEmitter is served; its emit records the event.
     */
    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(mDeviceEventEmitter);
    }

    /**
     * What JS would have received, oldest first: each entry is {eventName, data}.
     */
    public List<Object[]> getEmittedEvents() {
        return new ArrayList<>(mEmittedEvents);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.add(listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
