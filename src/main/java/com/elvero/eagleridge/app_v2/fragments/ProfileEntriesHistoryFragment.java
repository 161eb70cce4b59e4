/*
 * Hosts the React Native ProfileEntriesHistory module in a toolbar fragment titled with the
 * profile_entries_history string, with the right menu button off. Its page data comes from the
 * host activity, so the host must be a ReactNativeNavigationActivity or the cast fails.
 */
package com.elvero.eagleridge.app_v2.fragments;

import android.os.Bundle;

import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.activities.ReactNativeNavigationActivity;

import java.util.HashMap;

public class ProfileEntriesHistoryFragment extends ToolbarEnabledFragment {

    @Override
    protected String getModuleName() {
        return "ProfileEntriesHistory";
    }

    @Override
    public HashMap<String, Object> getPageData() {
        return ((ReactNativeNavigationActivity)getContext()).getData();
    }

    public static ProfileEntriesHistoryFragment newInstance() {
        // The arguments Bundle stays empty because the override above supplies the module name,
        // not a module_name argument.
        ProfileEntriesHistoryFragment fragment = new ProfileEntriesHistoryFragment();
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
