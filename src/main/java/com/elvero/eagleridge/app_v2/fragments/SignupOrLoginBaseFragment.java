/*
 * Launch options for sign-up or login screens are built from a fresh Bundle instead of AppData's
 * push-content Bundle, and no pageData is added. Besides the server, client, device, locale and
 * kiosk values, they carry the theme's invite link and white-label registration flag. The module
 * name still comes from the module_name argument read by the base class.
 */
package com.elvero.eagleridge.app_v2.fragments;

import android.os.Bundle;

import com.elvero.eagleridge.app_v2.logic.DeviceInfoManager;
import com.elvero.eagleridge.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;

public class SignupOrLoginBaseFragment extends ReactBaseFragment {

    protected Bundle getLaunchOptions() {
        // Starting empty means none of the push-content keys that the base class includes reach
        // these screens.
        Bundle bundle = new Bundle();
        bundle.putSerializable("serverURL", ThemeDataSourceManager.getInstance(getActivity()).themeServerUrl(getActivity()));
        bundle.putSerializable("isOneApp4All", ThemeDataSourceManager.getInstance(getActivity()).isOneAppForAll(getContext()));
        bundle.putSerializable("company", ThemeDataSourceManager.getInstance(getActivity()).themeClientName(getActivity()));
        bundle.putSerializable("deviceId", DeviceInfoManager.getDeviceId(getActivity()));
        bundle.putSerializable("locale", ThemeDataSourceManager.getInstance(getActivity()).themeLocale(getActivity()));
        bundle.putSerializable("inviteLink", ThemeDataSourceManager.getInstance(getActivity()).themeInviteLink());
        bundle.putSerializable("whitelabelRegistrationEnabled", ThemeDataSourceManager.getInstance(getActivity()).themeWhiteLabelRegistrationEnabled());
        bundle.putSerializable("isKiosk", ThemeDataSourceManager.getInstance(getActivity()).isKiosk(getContext()));
        return bundle;
    }
}
