package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * Stand-in for React Native's ReadableMap: a JS object. Numbers are doubles, as in JS.
 */
public interface ReadableMap {
    boolean hasKey(String name);

    ReadableType getType(String name);

    boolean getBoolean(String name);

    double getDouble(String name);

    String getString(String name);

    ReadableMap getMap(String name);

    ReadableArray getArray(String name);

    ReadableMapKeySetIterator keySetIterator();

    /**
     * Nested maps become HashMaps and nested arrays ArrayLists.
     */
    HashMap<String, Object> toHashMap();
}
