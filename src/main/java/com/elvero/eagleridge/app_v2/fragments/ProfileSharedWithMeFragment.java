/*
 * Hosts the React Native ProfileSharedWithMeView module in a toolbar fragment whose title is the
 * profile_entries_history string resource, with the right menu button off. The host
 * ReactNativeNavigationActivity's data is handed to React as pageData, so the fragment must be
 * attached to that activity type.
 */
package com.elvero.eagleridge.app_v2.fragments;

import android.os.Bundle;

import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.activities.ReactNativeNavigationActivity;

import java.util.HashMap;

public class ProfileSharedWithMeFragment extends ToolbarEnabledFragment {

    @Override
    protected String getModuleName() {
        return "ProfileSharedWithMeView";
    }

    @Override
    public HashMap<String, Object> getPageData() {
        return ((ReactNativeNavigationActivity)getContext()).getData();
    }

    public static ProfileSharedWithMeFragment newInstance() {
        ProfileSharedWithMeFragment fragment = new ProfileSharedWithMeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getToolbarTitleStringId() {
        return R.string.profile_entries_history;
    }

    @Override
    public boolean isRightMenuBtnEnabled() {
        return false;
    }
}
