package com.facebook.react.modules.core;

/**
 * Stand-in for React Native's DeviceEventManagerModule, reduced to the emitter JS listens to.
 */
public class DeviceEventManagerModule {

    /**
     * Sends an event to the JS listeners registered for its name.
     */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
