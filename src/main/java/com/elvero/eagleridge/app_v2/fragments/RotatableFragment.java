/*
 * Hosts the React Native RotatableWebView module in a toolbar fragment with the default toolbar
 * settings. It passes the host ReactNativeNavigationActivity's data as pageData, and attaching to
 * any other activity makes the cast fail.
 */
package com.elvero.eagleridge.app_v2.fragments;

import android.os.Bundle;

import com.elvero.eagleridge.app_v2.activities.ReactNativeNavigationActivity;

import java.util.HashMap;

public class RotatableFragment extends ToolbarEnabledFragment {

    @Override
    protected String getModuleName() {
        return "RotatableWebView";
    }

    @Override
    public HashMap<String, Object> getPageData() {
        return ((ReactNativeNavigationActivity)getContext()).getData();
    }

    public static RotatableFragment newInstance() {
        RotatableFragment fragment = new RotatableFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
}
