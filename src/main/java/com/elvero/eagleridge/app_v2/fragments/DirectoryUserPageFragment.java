/*
 * Shows the DirectoryUserPage React Native view for one user, combining the host activity's page
 * data with the map given to newInstance.
 */
package com.elvero.eagleridge.app_v2.fragments;

import android.os.Bundle;

import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.activities.ReactNativeNavigationActivity;

import java.util.HashMap;

public class DirectoryUserPageFragment extends ToolbarEnabledFragment {
    public static DirectoryUserPageFragment newInstance(HashMap data) {
        DirectoryUserPageFragment fragment =new DirectoryUserPageFragment();
        Bundle args = new Bundle();
        args.putSerializable("data",data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public HashMap<String, Object> getPageData() {
        HashMap args = ((ReactNativeNavigationActivity)getContext()).getData();
        // putAll writes into the very map getData returned, so keys from the argument map replace
        // same-named activity keys there. For example, activity {"id":1} and argument {"id":2}
        // give {"id":2}.
        args.putAll((HashMap) getArguments().getSerializable("data"));
        return args;
    }

    @Override
    protected String getModuleName() {
        return "DirectoryUserPage";
    }
    @Override
    public int getToolbarTitleStringId() {
        return R.string.directory;
    }
}
