/*
 * Shows the EventsRootView React Native view with a toolbar, taking its page data from the hosting
 * ReactNativeNavigationActivity.
 */
package com.elvero.eagleridge.app_v2.fragments;

import android.os.Bundle;

import com.elvero.eagleridge.app_v2.activities.ReactNativeNavigationActivity;

import java.util.HashMap;

public class EventsFragment extends ToolbarEnabledFragment {
    public static EventsFragment newInstance() {
        EventsFragment fragment =new EventsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public HashMap<String, Object> getPageData() {
        // Any other host type makes this cast throw ClassCastException.
        return ((ReactNativeNavigationActivity)getContext()).getData();
    }

    @Override
    protected String getModuleName() {
        return "EventsRootView";
    }

}
