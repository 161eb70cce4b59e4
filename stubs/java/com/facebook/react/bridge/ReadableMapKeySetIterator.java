package com.facebook.react.bridge;

/**
 * Stand-in for React Native's ReadableMapKeySetIterator.
 */
public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
