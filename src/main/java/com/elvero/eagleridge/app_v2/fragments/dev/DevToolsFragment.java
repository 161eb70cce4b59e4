/*
 * Hosts the DevToolsView module and passes it launch options built from ThemeDataSourceManager:
 * the theme server URL, logo URL and locale for the current activity.
 */
package com.elvero.eagleridge.app_v2.fragments.dev;

import android.os.Bundle;

import com.elvero.eagleridge.app_v2.fragments.ReactBaseFragment;
import com.elvero.eagleridge.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;

public class DevToolsFragment extends ReactBaseFragment {
    @Override
    protected String getModuleName() {
        return "DevToolsView";
    }

    @Override
    protected Bundle getLaunchOptions() {
        // A new Bundle is built instead of extending super's options, so no base-class launch
        // options reach this module. getActivity must be non-null, so this works only while
        // attached.
        Bundle bundle = new Bundle();
        bundle.putSerializable("serverURL", ThemeDataSourceManager.getInstance(getActivity()).themeServerUrl(getActivity()));
        bundle.putSerializable("logo", ThemeDataSourceManager.getInstance(getActivity()).themeLogoUrl(getActivity()));
        bundle.putSerializable("locale", ThemeDataSourceManager.getInstance(getActivity()).themeLocale(getActivity()));
        return bundle;
    }

}
