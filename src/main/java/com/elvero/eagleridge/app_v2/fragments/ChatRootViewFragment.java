package com.elvero.eagleridge.app_v2.fragments;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Shows the ChatRootView React Native view with a toolbar and hands the React side the page data
 * given to newInstance exactly once.
 */
public class ChatRootViewFragment extends ToolbarEnabledFragment {

    public ChatRootViewFragment() {
    }
    private HashMap<String, Object> mPageData;

    public ChatRootViewFragment(HashMap<String, Object> data) {
        mPageData = data;
    }

    public static ChatRootViewFragment newInstance(HashMap<String, Object> data) {
        ChatRootViewFragment fragment =new ChatRootViewFragment(data);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public HashMap<String, Object> getPageData() {
        // Missing or empty data gives null. Otherwise a copy is returned and the stored map, which
        // is the caller's own map, is cleared, so later calls return null.
        if (mPageData == null || mPageData.size() == 0) {
            return null;
        }

        HashMap<String, Object> pageData = new HashMap<>(mPageData);
        mPageData.clear();
        return pageData;
    }

    @Override
    protected String getModuleName() {
        return "ChatRootView";
    }

}
