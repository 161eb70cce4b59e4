package com.facebook.react.common;

/**
 * Stand-in for React Native's LifecycleState: where the hosting activity is in its lifecycle.
 * Only the state the app starts its instance in is given here.
 */
public enum LifecycleState {
    BEFORE_CREATE
}
