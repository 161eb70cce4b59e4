/*
 * Hosts the React Native WorkflowView module in a toolbar fragment with the default toolbar
 * settings. It passes the host ReactNativeNavigationActivity's data as pageData, so the fragment
 * must be attached to that activity type.
 */
package com.elvero.eagleridge.app_v2.fragments;

import android.os.Bundle;

import com.elvero.eagleridge.app_v2.activities.ReactNativeNavigationActivity;

import java.util.HashMap;

public class WorkflowFragment extends ToolbarEnabledFragment {

    @Override
    protected String getModuleName() {
        return "WorkflowView";
    }

    @Override
    public HashMap<String, Object> getPageData() {
        return ((ReactNativeNavigationActivity)getContext()).getData();
    }

    public static WorkflowFragment newInstance() {
        WorkflowFragment fragment = new WorkflowFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
}
