/*
 * Hosts the React Native UpdatesView module in a toolbar fragment titled with the updates string,
 * with the right menu button off. It hands the host ReactNativeNavigationActivity's data to React
 * as pageData, and attaching to any other activity makes the cast fail.
 */
package com.elvero.eagleridge.app_v2.fragments;

import android.os.Bundle;

import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.activities.ReactNativeNavigationActivity;

import java.util.HashMap;

public class UpdatesFragment extends ToolbarEnabledFragment {

    @Override
    protected String getModuleName() {
        return "UpdatesView";
    }

    @Override
    public HashMap<String, Object> getPageData() {
        return ((ReactNativeNavigationActivity)getContext()).getData();
    }

    public static UpdatesFragment newInstance() {
        UpdatesFragment fragment = new UpdatesFragment();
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
