/*
 * Supplies a toolbar-hosting fragment that names the React Native module "TimeClockRootView" and
 * reads its page data from the host activity rather than from its own arguments.
 */
package com.elvero.eagleridge.app_v2.fragments.timeclock;

import android.os.Bundle;

import com.elvero.eagleridge.app_v2.activities.ReactNativeNavigationActivity;
import com.elvero.eagleridge.app_v2.fragments.ToolbarEnabledFragment;

import java.util.HashMap;

public class TimeClockRootViewFragment extends ToolbarEnabledFragment {

    @Override
    protected String getModuleName() {
        return "TimeClockRootView";
    }

    @Override
    public HashMap<String, Object> getPageData() {
        // Requires the fragment to be attached to a ReactNativeNavigationActivity, otherwise the
        // cast fails.
        return ((ReactNativeNavigationActivity)getContext()).getData();
    }

    public static TimeClockRootViewFragment newInstance(HashMap<String, Object> data) {
        TimeClockRootViewFragment fragment = new TimeClockRootViewFragment();

        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }
}
