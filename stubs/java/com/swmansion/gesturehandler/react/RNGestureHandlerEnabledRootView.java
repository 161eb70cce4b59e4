package com.swmansion.gesturehandler.react;

import android.content.Context;

import com.facebook.react.ReactRootView;

/**
 * Stand-in for react-native-gesture-handler's RNGestureHandlerEnabledRootView: a ReactRootView
 * that would route touches to JS gesture handlers, of which there are none here.
 */
public class RNGestureHandlerEnabledRootView extends ReactRootView {

    public RNGestureHandlerEnabledRootView(Context context) {
        super(context);
    }
}
