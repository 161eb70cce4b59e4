package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for React Native's WritableNativeArray, held in an ArrayList. Every number is stored
 * as a Double, as JS holds it.
 */
public class WritableNativeArray implements WritableArray {

    private final List<Object> mValues = new ArrayList<>();

    /**
     * Appends a value already in array form: null, Boolean, Double, String, ReadableMap or
     * ReadableArray.
     */
    void add(Object value) {
        mValues.add(value);
    }

    @Override
    public int size() {
        return mValues.size();
    }

    @Override
    public ReadableType getType(int index) {
        return Arguments.typeOf(mValues.get(index));
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) mValues.get(index);
    }

    @Override
    public double getDouble(int index) {
        return (Double) mValues.get(index);
    }

    @Override
    public String getString(int index) {
        return (String) mValues.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) mValues.get(index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return (ReadableArray) mValues.get(index);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> arrayList = new ArrayList<>();
        for (Object value : mValues) {
            arrayList.add(Arguments.toJava(value));
        }
        return arrayList;
    }

    @Override
    public void pushBoolean(boolean value) {
        add(value);
    }

    @Override
    public void pushInt(int value) {
        add((double) value);
    }

    @Override
    public void pushDouble(double value) {
        add(value);
    }

    @Override
    public void pushString(String value) {
        add(value);
    }

    @Override
    public void pushMap(ReadableMap map) {
        // Any ReadableMap or ReadableArray is stored here by reference, while React Native's class
        // accepts only its native ones and fails an assertion otherwise.
        add(map);
    }

    @Override
    public void pushArray(ReadableArray array) {
        add(array);
    }
}
