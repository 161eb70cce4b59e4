package com.elvero.eagleridge.app_v2.activities;

import androidx.fragment.app.Fragment;

import com.elvero.eagleridge.app_v2.fragments.ProfileActivityFragment;

/**
 * Profile activity screen, opened by AppRootActivity on a "PROFILE_ACTIVITY_PAGE" broadcast. It
 * hosts ProfileActivityFragment with no toolbar.
 */
public class ProfileActivityActivity extends ReactNativeNavigationActivity {

    @Override
    public Fragment getModuleFragment() {
        ProfileActivityFragment fragment = ProfileActivityFragment.newInstance();
        refresh(fragment);
        return fragment;
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }
}
