/*
 * Gives a base toolbar fragment an admin content structure selection page, with page data either
 * carried in its own arguments or taken from the host activity. The two factory methods choose
 * between the two sources: one stores a map under the "data" key, and the other leaves that key
 * absent so the host's data is used.
 */
package com.elvero.eagleridge.app_v2.fragments.admin;

import android.os.Bundle;

import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.activities.ReactNativeNavigationActivity;
import com.elvero.eagleridge.app_v2.fragments.ToolbarEnabledFragment;

import java.util.HashMap;

public class AdminContentStructureSelectionFragment extends ToolbarEnabledFragment {
    @Override
    public HashMap<String, Object> getPageData() {
        // Data given to newInstance comes first. Otherwise the host activity's data is read, so the
        // host must be a ReactNativeNavigationActivity or the cast throws.
        HashMap<String, Object> data = getArguments() == null ? null : (HashMap<String, Object>) getArguments().getSerializable("data");
        return data != null ? data : ((ReactNativeNavigationActivity)getContext()).getData();
    }

    public static AdminContentStructureSelectionFragment newInstance(HashMap<String, Object> data) {
        AdminContentStructureSelectionFragment fragment = new AdminContentStructureSelectionFragment();
        Bundle args = new Bundle();
        // Passing a null map stores null under the key, so the fragment then acts like one built
        // by the no-argument factory.
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An empty Bundle rather than no arguments keeps getArguments non-null, so getPageData falls
     * back to the activity without a null check failing.
     */
    public static AdminContentStructureSelectionFragment newInstance() {
        AdminContentStructureSelectionFragment fragment = new AdminContentStructureSelectionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getModuleName() {
        return "AdminContentStructureSelectionView";
    }

    @Override
    public int getToolbarTitleStringId() {
        // Uses the same title string as AdminUsersFragment, not one of its own.
        return R.string.admin_user;
    }

    @Override
    public boolean isRightMenuBtnEnabled() {
        return false;
    }
}
