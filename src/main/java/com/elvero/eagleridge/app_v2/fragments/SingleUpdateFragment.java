/*
 * Hosts the React Native SingleUpdateView module in a toolbar fragment titled with the updates
 * string, with the right menu button off. The host ReactNativeNavigationActivity's data goes to
 * React as pageData, and any other host activity makes the cast fail.
 */
package com.elvero.eagleridge.app_v2.fragments;

import android.os.Bundle;

import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.activities.ReactNativeNavigationActivity;

import java.util.HashMap;

public class SingleUpdateFragment extends ToolbarEnabledFragment {

    @Override
    protected String getModuleName() {
        return "SingleUpdateView";
    }

    @Override
    public HashMap<String, Object> getPageData() {
        return ((ReactNativeNavigationActivity)getContext()).getData();
    }

    public static SingleUpdateFragment newInstance() {
        SingleUpdateFragment fragment = new SingleUpdateFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getToolbarTitleStringId() {
        return R.string.updates;
    }

    @Override
    public boolean isRightMenuBtnEnabled() {
        return false;
    }
}
