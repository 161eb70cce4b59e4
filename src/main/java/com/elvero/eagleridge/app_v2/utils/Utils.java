/*
 * Converts data between React Native bridge types, plain Java maps and lists, Bundles and org.json
 * objects, and adds small app helpers for store links, version lookup, delayed callbacks and
 * random ids. Each converter recurses through nested maps and arrays by calling its partner:
 * toMap, toObject and toList call one another, convertJsonToMap pairs with convertJsonToArray, and
 * convertMapToJson pairs with convertArrayToJson. The class holds no state; delay needs a thread
 * with a Looper.
 */
package com.elvero.eagleridge.app_v2.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Called once by delay when its wait ends.
     */
    public interface DelayCallback {
        void afterDelay();
    }

    /**
     * Builds a bridge map from the HashMap, then lets Arguments turn that map into a Bundle.
     */
    public static Bundle convertHashMapToBundle(HashMap<String, Object> map) {
        return Arguments.toBundle(Arguments.makeNativeMap(map));
    }

    /**
     * Returns null both for a null map and for one with no keys. It also leaves out any key whose
     * value converts to null, so {a: null, b: 1} becomes {b=1} and a nested empty map vanishes
     * from its parent.
     */
    public static Map<String, Object> toMap(ReadableMap readableMap) {
        if (readableMap == null) {
            return null;
        }

        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        if (!iterator.hasNextKey()) {
            return null;
        }

        Map<String, Object> result = new HashMap<>();

        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            Object value = toObject(readableMap, key);
            if (value != null) {
                result.put(key, value);
            }
        }

        return result;
    }

    public static Object toObject(ReadableMap readableMap, String key) {
        if (readableMap == null) {
            return null;
        }

        ReadableType readableType = readableMap.getType(key);

        switch (readableType) {
            case Null:
                return null;
            case Boolean:
                return readableMap.getBoolean(key);
            // A number outside int range, such as 3e9, casts to Integer.MAX_VALUE, fails the
            // equality test and stays a Double.
            case Number:
                double value = readableMap.getDouble(key);
                // converts double to integer if value is integer ex. 1.0 => 1
                return (value == (int) value) ? (Number) Integer.valueOf((int) value) : Double.valueOf(value);
            case String:
                return readableMap.getString(key);
            case Map:
                // Recursion: an empty nested map comes back as null, which toMap then drops.
                return toMap(readableMap.getMap(key));
            case Array:
                return toList(readableMap.getArray(key));
            default:
                // Any type not listed above ends the conversion with an exception.
                throw new IllegalArgumentException("Could not convert object with key: " + key + ".");
        }
    }

    /**
     * Uses the same whole-number rule as toObject, but keeps Null entries as null elements so
     * indexes match the source. An empty array gives an empty list, not null.
     */
    public static List<Object> toList(ReadableArray readableArray) {
        if (readableArray == null) {
            return null;
        }

        List<Object> array = new ArrayList<>(readableArray.size());

        ReadableType readableType;
        for (int i = 0; i < readableArray.size(); i++) {
            readableType = readableArray.getType(i);
            switch (readableType) {
                case Null:
                    array.add(null);
                    break;
                case Boolean:
                    array.add(readableArray.getBoolean(i));
                    break;
                case Number:
                    double value = readableArray.getDouble(i);
                    // For example 2.0 is added as Integer 2, while 2.5 stays Double 2.5.
                    if (value == (int) value) {
                        array.add((int) value);
                    } else {
                        array.add(value);
                    }
                    break;
                case String:
                    array.add(readableArray.getString(i));
                    break;
                case Map:
                    // toMap returns null for an empty nested map, so that element becomes null.
                    array.add(toMap(readableArray.getMap(i)));
                    break;
                case Array:
                    array.add(toList(readableArray.getArray(i)));
                    break;
                default:
                    throw new IllegalArgumentException("Could not convert object with index: " + i + ".");
            }
        }
        return array;
    }

    /**
     * Looks up the Play Store package; the result is true only when it is installed and its label
     * is anything but "Market". A missing package raises NameNotFoundException, which falls
     * through to false.
     */
    public static boolean isGooglePlayInstalled(Context context) {
        String label = null;
        PackageManager pm = context.getPackageManager();
        try {
            label = (String) pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES).applicationInfo.loadLabel(pm);
            return (label != null && !label.equals("Market"));

        }
        catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Returns this app's versionName, or null when the lookup throws.
     */
    public static String appVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        String version = null;
        try {
            version = packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * A null context yields null. With the store app present, the market scheme link is returned
     * so that app can open it; otherwise the web page for the same package id is used.
     */
    public static String storeUrl(Context context) {
        if (context == null) {
            return null;
        }
        Context appContext = context.getApplicationContext();
        String packageName = appContext.getPackageName();
        if (isGooglePlayInstalled(context)) {
            return "market://details?id="+packageName;
        } else {
            return "https://play.google.com/store/apps/details?id="+packageName;
        }
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so the callback runs later on
     * that same thread, and the call fails on a thread without a Looper. Seconds become
     * milliseconds, so 2 waits 2000 ms.
     */
    public static void delay(int seconds, DelayCallback delayCallback) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayCallback.afterDelay();
            }
        }, seconds * 1000);
    }

    /**
     * Joins three parts with "-": a random number from 0 to 999999999, the current time in
     * milliseconds, and a second random number of the same range.
     */
    public static String generateRandomStringId() {
        Random rand = new Random();
        int random = rand.nextInt(1000000000);
        long ts = new Date().getTime();
        String separator = "-";
        return String.valueOf(random) + separator + String.valueOf(ts) + separator + String.valueOf(rand.nextInt(1000000000));
    }

    /**
     * Walks the keys recursively. Integer and Double keep their types; anything the earlier checks
     * miss, such as a Long, is stored as its toString text.
     */
    public static WritableMap convertJsonToMap(JSONObject jsonObject) throws JSONException {
        WritableMap map = new WritableNativeMap();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = jsonObject.get(key);
            if (value instanceof JSONObject) {
                map.putMap(key, convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                map.putDouble(key, (Double) value);
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else {
                // JSONObject.NULL also lands here, and its toString gives "null", so a JSON null
                // becomes that string.
                map.putString(key, value.toString());
            }
        }
        return map;
    }

    /**
     * Array twin of convertJsonToMap with the same type rules, keeping element order.
     */
    public static WritableArray convertJsonToArray(JSONArray jsonArray) throws JSONException {
        WritableArray array = new WritableNativeArray();

        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);
            if (value instanceof JSONObject) {
                array.pushMap(convertJsonToMap((JSONObject) value));
            } else if (value instanceof  JSONArray) {
                array.pushArray(convertJsonToArray((JSONArray) value));
            } else if (value instanceof  Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof  Integer) {
                array.pushInt((Integer) value);
            } else if (value instanceof  Double) {
                array.pushDouble((Double) value);
            } else if (value instanceof String) {
                array.pushString((String) value);
            } else {
                array.pushString(value.toString());
            }
        }

        return array;
    }

    /**
     * Every number is written as a double, so 3 is stored as the Double 3.0. Null values become
     * JSONObject.NULL, which keeps the key present; put with a plain null would remove it.
     */
    public static JSONObject convertMapToJson(ReadableMap readableMap) throws JSONException {
        JSONObject object = new JSONObject();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            switch (readableMap.getType(key)) {
                case Null:
                    object.put(key, JSONObject.NULL);
                    break;
                case Boolean:
                    object.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    object.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    object.put(key, readableMap.getString(key));
                    break;
                case Map:
                    object.put(key, convertMapToJson(readableMap.getMap(key)));
                    break;
                case Array:
                    object.put(key, convertArrayToJson(readableMap.getArray(key)));
                    break;
            }
        }
        return object;
    }

    /**
     * A null array gives an empty JSONArray. Null elements match no case and are not added, so [1,
     * null, 2] yields a two-element array.
     */
    public static JSONArray convertArrayToJson(ReadableArray readableArray) throws JSONException {
        JSONArray array = new JSONArray();

        if (readableArray != null) {
            for (int i = 0; i < readableArray.size(); i++) {
                switch (readableArray.getType(i)) {
                    case Boolean:
                        array.put(readableArray.getBoolean(i));
                        break;
                    case Number:
                        array.put(readableArray.getDouble(i));
                        break;
                    case String:
                        array.put(readableArray.getString(i));
                        break;
                    case Map:
                        array.put(convertMapToJson(readableArray.getMap(i)));
                        break;
                    case Array:
                        array.put(convertArrayToJson(readableArray.getArray(i)));
                        break;
                }
            }
        }

        return array;
    }
}
