/*
 * Shows the ProfileActivity React Native view under a toolbar titled from the profile_activity
 * string resource, with the right menu button off. Its page data comes from the hosting
 * ReactNativeNavigationActivity.
 */
package com.elvero.eagleridge.app_v2.fragments;

import android.os.Bundle;

import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.activities.ReactNativeNavigationActivity;

import java.util.HashMap;

public class ProfileActivityFragment extends ToolbarEnabledFragment {
    public static ProfileActivityFragment newInstance() {
        ProfileActivityFragment fragment =new ProfileActivityFragment();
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
        return "ProfileActivity";
    }

    @Override
    public int getToolbarTitleStringId() {
        return R.string.profile_activity;
    }

    @Override
    public boolean isRightMenuBtnEnabled() {
        return false;
    }
}
