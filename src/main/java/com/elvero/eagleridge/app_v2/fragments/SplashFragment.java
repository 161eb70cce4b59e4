/*
 * Starts the React Native Splash module with a minimal launch Bundle of server URL, logo URL and
 * locale only. It skips the push-content data, device id, kiosk flag and page data that the base
 * class would add.
 */
package com.elvero.eagleridge.app_v2.fragments;

import android.os.Bundle;

import com.elvero.eagleridge.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;

public class SplashFragment extends ReactBaseFragment {

    @Override
    protected Bundle getLaunchOptions() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("serverURL", ThemeDataSourceManager.getInstance(getActivity()).themeServerUrl(getActivity()));
        bundle.putSerializable("logo", ThemeDataSourceManager.getInstance(getActivity()).themeLogoUrl(getActivity()));
        bundle.putSerializable("locale", ThemeDataSourceManager.getInstance(getActivity()).themeLocale(getActivity()));
        return bundle;
    }

    @Override
    protected String getModuleName() {
        return "Splash";
    }

}
