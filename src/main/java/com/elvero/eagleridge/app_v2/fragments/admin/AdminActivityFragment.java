/*
 * Gives a base toolbar fragment the page data, module name, title string and right-menu setting
 * for an admin activity page. Page data is not held by the fragment but read from the host
 * activity each time it is asked for.
 */
package com.elvero.eagleridge.app_v2.fragments.admin;

import android.os.Bundle;

import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.activities.ReactNativeNavigationActivity;
import com.elvero.eagleridge.app_v2.fragments.ToolbarEnabledFragment;

import java.util.HashMap;

public class AdminActivityFragment extends ToolbarEnabledFragment {
    @Override
    public HashMap<String, Object> getPageData() {
        // Works only while attached to a ReactNativeNavigationActivity: before attach the context
        // is null and the call fails, and any other host type fails the cast.
        return ((ReactNativeNavigationActivity)getContext()).getData();
    }

    public static AdminActivityFragment newInstance() {
        AdminActivityFragment fragment = new AdminActivityFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getModuleName() {
        return "AdminActivityView";
    }

    @Override
    public int getToolbarTitleStringId() {
        return R.string.admin_activity;
    }

    @Override
    public boolean isRightMenuBtnEnabled() {
        return false;
    }
}
