package com.facebook.react.bridge;

/**
 * Stand-in for React Native's WritableMap.
 */
public interface WritableMap extends ReadableMap {
    /**
     * Unlike React Native's WritableMap, this stub has no putNull.
     */
    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putDouble(String key, double value);

    void putString(String key, String value);

    void putMap(String key, ReadableMap value);

    void putArray(String key, ReadableArray value);
}
