/*
 * Hosts the React Native ProfileSettings module in a toolbar fragment titled with the
 * profile_settings string, with the right menu button off. The host
 * ReactNativeNavigationActivity's data is passed to React as pageData, and attaching to any other
 * activity type makes the cast fail.
 */
package com.elvero.eagleridge.app_v2.fragments;

import android.os.Bundle;

import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.activities.ReactNativeNavigationActivity;

import java.util.HashMap;

public class ProfileSettingsFragment extends ToolbarEnabledFragment {

    @Override
    protected String getModuleName() {
        return "ProfileSettings";
    }

    @Override
    public HashMap<String, Object> getPageData() {
        return ((ReactNativeNavigationActivity)getContext()).getData();
    }

    public static ProfileSettingsFragment newInstance() {
        ProfileSettingsFragment fragment = new ProfileSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getToolbarTitleStringId() {
        return R.string.profile_settings;
    }

    @Override
    public boolean isRightMenuBtnEnabled() {
        return false;
    }
}
