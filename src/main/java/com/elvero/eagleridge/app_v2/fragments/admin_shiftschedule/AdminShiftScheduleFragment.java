/*
 * Hosts the AdminShiftSchedulerRootView module on a ReactBaseFragment. Its page data map is stored
 * by newInstance under the "data" key and read back from the arguments.
 */
package com.elvero.eagleridge.app_v2.fragments.admin_shiftschedule;

import android.os.Bundle;

import com.elvero.eagleridge.app_v2.fragments.ReactBaseFragment;

import java.util.HashMap;

public class AdminShiftScheduleFragment extends ReactBaseFragment {
    @Override
    public HashMap<String, Object> getPageData() {
        // Returns null when newInstance got null, and throws when no arguments were set.
        return (HashMap<String, Object>) getArguments().getSerializable("data");
    }

    public static AdminShiftScheduleFragment newInstance(HashMap<String, Object> data) {
        AdminShiftScheduleFragment fragment = new AdminShiftScheduleFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getModuleName() {
        return "AdminShiftSchedulerRootView";
    }
}
