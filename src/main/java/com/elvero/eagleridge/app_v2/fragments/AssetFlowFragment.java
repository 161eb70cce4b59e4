/*
 * Shows the AssetFlow React Native view with a toolbar whose title and page data both come from
 * the fragment arguments given to newInstance.
 */
package com.elvero.eagleridge.app_v2.fragments;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.elvero.eagleridge.app_v2.activities.ReactBaseActivity;

import java.util.HashMap;

public class AssetFlowFragment extends ToolbarEnabledFragment {
    public static AssetFlowFragment newInstance(HashMap data, String title) {
        AssetFlowFragment fragment =new AssetFlowFragment();
        Bundle args = new Bundle();
        args.putString("title",title);
        // Kept in the arguments bundle, so the title and data are read back from there on each
        // call.
        args.putSerializable("assetFlowData", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getToolbarTitle() {
        return getArguments().getString("title");
    }

    @Override
    public HashMap<String, Object> getPageData() {
        return (HashMap) getArguments().getSerializable("assetFlowData");
    }

    @Override
    protected String getModuleName() {
        return "AssetFlow";
    }

    @Override
    public void refresh() {
        // After the base refresh, only a ReactBaseActivity host gets its system bar theme updated;
        // other hosts are left unchanged.
        super.refresh();
        FragmentActivity activity = getActivity();
        if( activity instanceof ReactBaseActivity)
        {
            ReactBaseActivity reactActivity = (ReactBaseActivity)activity;
            reactActivity.updateSystemBarTheme(true);
        }
    }
}
