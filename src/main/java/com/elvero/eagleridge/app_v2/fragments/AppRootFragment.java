/*
 * Hosts the app's root React Native view, supplying its launch options and one-time page data.
 * getLaunchOptions takes the first message out of a "notification-payload" intent extra and
 * removes that extra from the activity's intent. It then builds the options from AppData plus
 * server, client, device, locale and kiosk settings. Page data passed to newInstance is handed out
 * once by getPageData and then cleared.
 */
package com.elvero.eagleridge.app_v2.fragments;

import android.os.Bundle;

import com.elvero.eagleridge.app_v2.logic.DeviceInfoManager;
import com.elvero.eagleridge.base.common.DataObjects.AppData;
import com.elvero.eagleridge.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppRootFragment extends ReactBaseFragment {

    private HashMap<String, Object> mPageData;

    @Override
    protected Bundle getLaunchOptions() {
        AppData appData = AppData.get();
        // No AppData means no launch options at all, and the payload extra is left in the intent.
        if (appData == null) {
            return null;
        }

        String notificationPayload = null;
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            // The "messages" value is parsed again as a list, and only its first element is
            // forwarded. For example, {"messages":"[{\"k\":\"x\"}]"} gives {"k":"x"}. A reminder's
            // deep link holds the list itself, which is written back to JSON first.
            String extra = (String) bundle.get("notification-payload");
            if (extra != null && !extra.isEmpty()) {

                Gson gson = new Gson();
                Map map = gson.fromJson(extra, Map.class);
                Object messages = map.get("messages");
                String extraJsonString  = messages instanceof String ? (String) messages : gson.toJson(messages);
                List data = gson.fromJson(extraJsonString, List.class);
                if (data != null && data.size() > 0) {
                    notificationPayload = new GsonBuilder().create().toJson(data.get(0));
                    // The extra is removed and written back to the intent only when a message was
                    // found, so a later call on the same intent does not deliver it again; an
                    // empty list leaves it in place.
                    bundle.remove("notification-payload");
                    getActivity().getIntent().replaceExtras(bundle);
                }
            }

        }

        // notificationPayload is null when there was no extra or no message, and is passed on as
        // is.
        Bundle launchOptions = AppData.get().getComponentsWithPushContentDataBundle(getActivity(), notificationPayload);
        launchOptions.putSerializable("serverURL", ThemeDataSourceManager.getInstance(getActivity()).themeServerUrl(getActivity()));
        launchOptions.putSerializable("isOneApp4All", ThemeDataSourceManager.getInstance(getActivity()).isOneAppForAll(getContext()));
        launchOptions.putSerializable("company", ThemeDataSourceManager.getInstance(getActivity()).themeClientName(getActivity()));
        launchOptions.putSerializable("deviceId", DeviceInfoManager.getDeviceId(getActivity()));
        launchOptions.putSerializable("locale", ThemeDataSourceManager.getInstance(getActivity()).themeLocale(getActivity()));
        launchOptions.putSerializable("isKiosk", ThemeDataSourceManager.getInstance(getActivity()).isKiosk(getContext()));
        return launchOptions;
    }

    @Override
    public HashMap<String, Object> getPageData() {
        // One-shot: the first call returns a copy and empties mPageData, so later calls return
        // null.
        if (mPageData == null || mPageData.isEmpty()) {
            return null;
        }

        HashMap<String, Object> pageData = new HashMap<>(mPageData);
        mPageData.clear();
        return pageData;
    }

    public static AppRootFragment newInstance(HashMap<String, Object> data) {
        AppRootFragment fragment =new AppRootFragment();
        Bundle args = new Bundle();
        // The title comes from the "name" entry's toString, or is empty when data is null or lacks
        // that key.
        String title = data != null && data.containsKey("name") ? data.get("name").toString() : "";

        args.putString("title",title);

        fragment.setArguments(args);
        // The map is kept by reference, so the clear in getPageData also empties the caller's map.
        fragment.mPageData = data;
        return fragment;
    }


    @Override
    protected String getModuleName() {
        return "AppRootView";
    }


}
