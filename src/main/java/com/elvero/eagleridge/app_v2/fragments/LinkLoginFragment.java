/*
 * Starts the LinkLoginView React Native view with launch options built from the theme's server URL
 * and logo, the device id and a login token URL passed to newInstance.
 */
package com.elvero.eagleridge.app_v2.fragments;

import android.os.Bundle;

import com.elvero.eagleridge.app_v2.logic.DeviceInfoManager;
import com.elvero.eagleridge.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;

public class LinkLoginFragment extends ReactBaseFragment {

    public static LinkLoginFragment newInstance(String loginTokenUrlString) {
        LinkLoginFragment fragment =new LinkLoginFragment();
        Bundle args = new Bundle();
        // The URL is stored under the "title" key, which getLaunchOptions reads back.
        args.putString("title",loginTokenUrlString);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Bundle getLaunchOptions() {
        // With no arguments the URL is null and is still put into the options under
        // loginTokenUrlString.
        String loginTokenUrlString = getArguments() != null ? getArguments().getString("title") : null;
        Bundle launchOptions = new Bundle();
        launchOptions.putSerializable("serverURL", ThemeDataSourceManager.getInstance(getActivity()).themeServerUrl(getActivity()));
        launchOptions.putSerializable("logo", ThemeDataSourceManager.getInstance(getActivity()).themeLogoUrl(getActivity()));
        launchOptions.putSerializable("loginTokenUrlString", loginTokenUrlString);
        launchOptions.putSerializable("deviceId", DeviceInfoManager.getDeviceId(getActivity()));
        return launchOptions;
    }

    @Override
    protected String getModuleName() {
        return "LinkLoginView";
    }
}
