/*
 * Hosts the AdminTimeClockRootView module on a ReactBaseFragment. Its page data is stored by
 * newInstance under the "data" key in the arguments and read back from there.
 */
package com.elvero.eagleridge.app_v2.fragments.admin_timeclock;

import android.os.Bundle;

import com.elvero.eagleridge.app_v2.fragments.ReactBaseFragment;

import java.util.HashMap;

public class AdminTimeClockFragment extends ReactBaseFragment {
    @Override
    public HashMap<String, Object> getPageData() {
        // Null data passes through as null; a fragment without arguments throws here.
        return (HashMap<String, Object>) getArguments().getSerializable("data");
    }

    public static AdminTimeClockFragment newInstance(HashMap<String, Object> data) {
        AdminTimeClockFragment fragment = new AdminTimeClockFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getModuleName() {
        return "AdminTimeClockRootView";
    }
}
