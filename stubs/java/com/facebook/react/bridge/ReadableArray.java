package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * Stand-in for React Native's ReadableArray: a JS array. Numbers are doubles, as in JS.
 */
public interface ReadableArray {
    int size();

    ReadableType getType(int index);

    boolean getBoolean(int index);

    double getDouble(int index);

    String getString(int index);

    ReadableMap getMap(int index);

    ReadableArray getArray(int index);

    /**
     * Nested maps become HashMaps and nested arrays ArrayLists.
     */
    ArrayList<Object> toArrayList();
}
