package com.facebook.react.bridge;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for React Native's Arguments: builds JS maps from Java maps and Bundles and back.
 */
public class Arguments {

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    /**
     * Values may be null, Boolean, String, any Number (kept as a Double), a Map, a Bundle, a List
     * or a JS map or array; any other type throws IllegalArgumentException.
     */
    public static WritableNativeMap makeNativeMap(Map<String, Object> objects) {
        WritableNativeMap nativeMap = new WritableNativeMap();
        if (objects != null) {
            for (Map.Entry<String, Object> entry : objects.entrySet()) {
                nativeMap.put(entry.getKey(), makeNativeObject(entry.getValue()));
            }
        }
        return nativeMap;
    }

    /**
     * Same value rules as the Map variant.
     */
    public static WritableNativeMap makeNativeMap(Bundle bundle) {
        WritableNativeMap nativeMap = new WritableNativeMap();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                nativeMap.put(key, makeNativeObject(bundle.get(key)));
            }
        }
        return nativeMap;
    }

    /**
     * Numbers become doubles, maps Bundles and arrays ArrayLists (whole numbers in them as
     * Integer, maps as Bundles); a null value is a null String.
     */
    public static Bundle toBundle(ReadableMap readableMap) {
        if (readableMap == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            switch (readableMap.getType(key)) {
                case Null:
                    bundle.putString(key, null);
                    break;
                case Boolean:
                    bundle.putBoolean(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    bundle.putDouble(key, readableMap.getDouble(key));
                    break;
                case String:
                    bundle.putString(key, readableMap.getString(key));
                    break;
                case Map:
                    bundle.putBundle(key, toBundle(readableMap.getMap(key)));
                    break;
                case Array:
                    bundle.putSerializable(key, toList(readableMap.getArray(key)));
                    break;
            }
        }
        return bundle;
    }

    private static ArrayList<Object> toList(ReadableArray readableArray) {
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < readableArray.size(); i++) {
            switch (readableArray.getType(i)) {
                case Null:
                    list.add(null);
                    break;
                case Boolean:
                    list.add(readableArray.getBoolean(i));
                    break;
                case Number:
                    double number = readableArray.getDouble(i);
                    if (number == Math.rint(number)) {
                        list.add((int) number);
                    } else {
                        list.add(number);
                    }
                    break;
                case String:
                    list.add(readableArray.getString(i));
                    break;
                case Map:
                    list.add(toBundle(readableArray.getMap(i)));
                    break;
                case Array:
                    list.add(toList(readableArray.getArray(i)));
                    break;
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static Object makeNativeObject(Object object) {
        if (object instanceof Number) {
            return ((Number) object).doubleValue();
        } else if (object instanceof Map) {
            return makeNativeMap((Map<String, Object>) object);
        } else if (object instanceof Bundle) {
            return makeNativeMap((Bundle) object);
        } else if (object instanceof List) {
            WritableNativeArray nativeArray = new WritableNativeArray();
            for (Object element : (List<?>) object) {
                nativeArray.add(makeNativeObject(element));
            }
            return nativeArray;
        } else if (object == null || object instanceof Boolean || object instanceof String
                || object instanceof ReadableMap || object instanceof ReadableArray) {
            return object;
        }
        // A plain Java array such as a String[] reaches this throw, whereas React Native's
        // Arguments turns an array value into a JS array.
        throw new IllegalArgumentException("Could not convert " + object.getClass());
    }

    /**
     * A stored value as plain Java: nested maps become HashMaps and arrays ArrayLists.
     */
    static Object toJava(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        } else if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        return value;
    }

    static ReadableType typeOf(Object value) {
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        } else if (value instanceof String) {
            return ReadableType.String;
        } else if (value instanceof ReadableMap) {
            return ReadableType.Map;
        }
        return ReadableType.Array;
    }
}
