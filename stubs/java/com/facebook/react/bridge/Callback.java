package com.facebook.react.bridge;

/**
 * Stand-in for React Native's Callback: a JS function handed to a native module call.
 */
public interface Callback {
    void invoke(Object... args);
}
