/*
 * Hosts the time clock screen without a toolbar, building its fragment from the activity's data
 * and refreshing it before returning it.
 */
package com.elvero.eagleridge.app_v2.activities;

import androidx.fragment.app.Fragment;

import com.elvero.eagleridge.app_v2.fragments.timeclock.TimeClockRootViewFragment;

public class TimeClockActivity extends ReactNativeNavigationActivity {
    @Override
    public Fragment getModuleFragment() {
        final TimeClockRootViewFragment fragment = TimeClockRootViewFragment.newInstance(getData());
        refresh(fragment);
        return fragment;
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }
}
