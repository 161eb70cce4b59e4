/*
 * Hosts the AdminWorkflowMainView module on a ReactBaseFragment. Its page data map goes in through
 * newInstance under the "data" key and comes back out of the arguments.
 */
package com.elvero.eagleridge.app_v2.fragments.admin_workflow;

import android.os.Bundle;

import com.elvero.eagleridge.app_v2.fragments.ReactBaseFragment;

import java.util.HashMap;

public class AdminWorkflowMainFragment extends ReactBaseFragment {
    @Override
    public HashMap<String, Object> getPageData() {
        // Gives null for a null map; throws if the arguments were never set.
        return (HashMap<String, Object>) getArguments().getSerializable("data");
    }

    public static AdminWorkflowMainFragment newInstance(HashMap<String, Object> data) {
        AdminWorkflowMainFragment fragment = new AdminWorkflowMainFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getModuleName() {
        return "AdminWorkflowMainView";
    }
}
