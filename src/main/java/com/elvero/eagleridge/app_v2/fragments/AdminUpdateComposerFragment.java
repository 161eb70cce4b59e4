/*
 * Shows the AdminUpdateComposerView React Native view without a toolbar; its page data comes from
 * the host activity, which must be an AdminUpdateComposerActivity or the cast in getPageData
 * throws ClassCastException.
 */
package com.elvero.eagleridge.app_v2.fragments;

import android.os.Bundle;

import com.elvero.eagleridge.app_v2.activities.AdminUpdateComposerActivity;

import java.util.HashMap;

public class AdminUpdateComposerFragment extends ReactBaseFragment {
    public static AdminUpdateComposerFragment newInstance() {
        AdminUpdateComposerFragment fragment =new AdminUpdateComposerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public HashMap<String, Object> getPageData() {
        return  ((AdminUpdateComposerActivity)getContext()).getData();
    }

    @Override
    protected String getModuleName() {
        return "AdminUpdateComposerView";
    }
}
