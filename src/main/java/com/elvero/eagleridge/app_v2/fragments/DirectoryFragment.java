package com.elvero.eagleridge.app_v2.fragments;

import android.os.Bundle;

import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.activities.ReactNativeNavigationActivity;

import java.util.HashMap;

/**
 * Shows the DirectoryList React Native view under a toolbar titled from the directory string
 * resource, with the right menu button off. Its page data comes from the hosting
 * ReactNativeNavigationActivity.
 */
public class DirectoryFragment extends ToolbarEnabledFragment {
    public static DirectoryFragment newInstance(String title) {
        DirectoryFragment fragment =new DirectoryFragment();
        Bundle args = new Bundle();
        // The title is only stored in the arguments; nothing in this class reads it.
        args.putString("title",title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public HashMap<String, Object> getPageData() {
        // Any other host type makes this cast throw ClassCastException.
        return ((ReactNativeNavigationActivity)getContext()).getData();
    }

    @Override
    protected String getModuleName() {
        return "DirectoryList";
    }

    @Override
    public int getToolbarTitleStringId() {
        return R.string.directory;
    }

    @Override
    public boolean isRightMenuBtnEnabled() {
        return false;
    }
}
