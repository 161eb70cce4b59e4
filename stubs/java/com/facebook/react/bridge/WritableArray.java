package com.facebook.react.bridge;

/**
 * Stand-in for React Native's WritableArray.
 */
public interface WritableArray extends ReadableArray {
    /**
     * Unlike React Native's WritableArray, this stub has no pushNull.
     */
    void pushBoolean(boolean value);

    void pushInt(int value);

    void pushDouble(double value);

    void pushString(String value);

    void pushMap(ReadableMap map);

    void pushArray(ReadableArray array);
}
