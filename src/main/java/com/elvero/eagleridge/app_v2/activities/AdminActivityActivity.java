package com.elvero.eagleridge.app_v2.activities;

import androidx.fragment.app.Fragment;

import com.elvero.eagleridge.app_v2.fragments.admin.AdminActivityFragment;

/**
 * Admin activity screen, opened by AppRootActivity on an "ADMIN_ACTIVITY_PAGE" broadcast. It
 * hosts AdminActivityFragment with no toolbar; the fragment reads the "data" extra as its page
 * data through getData.
 */
public class AdminActivityActivity extends ReactNativeNavigationActivity {

    @Override
    public Fragment getModuleFragment() {
        AdminActivityFragment fragment = AdminActivityFragment.newInstance();
        refresh(fragment);
        return fragment;
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }
}
