/*
 * Hosts the React Native VideoPlayerView module in a toolbar fragment with the default toolbar
 * settings. It passes the host ReactNativeNavigationActivity's data as pageData, and any other
 * host activity makes the cast fail.
 */
package com.elvero.eagleridge.app_v2.fragments;

import android.os.Bundle;

import com.elvero.eagleridge.app_v2.activities.ReactNativeNavigationActivity;

import java.util.HashMap;

public class VideoPlayerFragment extends ToolbarEnabledFragment {

    @Override
    protected String getModuleName() {
        return "VideoPlayerView";
    }

    @Override
    public HashMap<String, Object> getPageData() {
        return ((ReactNativeNavigationActivity)getContext()).getData();
    }

    public static VideoPlayerFragment newInstance() {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
}
