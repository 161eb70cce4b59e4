/*
 * Shows the AdminUpdatesMainView React Native view under a toolbar titled from the
 * admin_updates_main string resource, with the right menu button off. Its page data comes from the
 * hosting ReactNativeNavigationActivity.
 */
package com.elvero.eagleridge.app_v2.fragments;

import android.os.Bundle;

import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.activities.ReactNativeNavigationActivity;

import java.util.HashMap;

public class AdminUpdatesFragment extends ToolbarEnabledFragment {
    public static AdminUpdatesFragment newInstance() {
        AdminUpdatesFragment fragment =new AdminUpdatesFragment();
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
        return "AdminUpdatesMainView";
    }

    @Override
    public int getToolbarTitleStringId() {
        return R.string.admin_updates_main;
    }

    @Override
    public boolean isRightMenuBtnEnabled() {
        return false;
    }
}
