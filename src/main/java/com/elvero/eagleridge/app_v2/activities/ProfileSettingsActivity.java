package com.elvero.eagleridge.app_v2.activities;

import androidx.fragment.app.Fragment;

import com.elvero.eagleridge.app_v2.fragments.ProfileSettingsFragment;

/**
 * Profile settings screen, opened by AppRootActivity on a "PROFILE_SETTINGS_PAGE" broadcast. It
 * hosts ProfileSettingsFragment with no toolbar.
 */
public class ProfileSettingsActivity extends ReactNativeNavigationActivity {

    @Override
    public Fragment getModuleFragment() {
        ProfileSettingsFragment fragment = ProfileSettingsFragment.newInstance();
        refresh(fragment);
        return fragment;
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }
}
