package com.facebook.react.uimanager;

import android.view.View;

/**
 * Stand-in for React Native's ViewManager. Nothing is drawn by JS here and the app's packages
 * register no view managers, so it has no members.
 */
public abstract class ViewManager<T extends View, C> {
}
