/*
 * Shows ErrorFragment without a toolbar, built from the launching intent's "data" map, or from
 * null when that extra is absent.
 */
package com.elvero.eagleridge.app_v2.activities;

import androidx.fragment.app.Fragment;

import com.elvero.eagleridge.app_v2.fragments.ErrorFragment;

public class ErrorActivity extends ReactNativeNavigationActivity {

    @Override
    public Fragment getModuleFragment() {

        return ErrorFragment.newInstance(getData());

    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }
}
