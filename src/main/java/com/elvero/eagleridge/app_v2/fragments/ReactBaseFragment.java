/*
 * Embeds a React Native module in a Fragment: onCreateView builds a gesture-enabled root view and
 * starts the module named by getModuleName with the Bundle from getLaunchOptions. Subclasses
 * override the name, the options or getPageData, and a non-null getPageData result is nested under
 * pageData. Resume and pause send fragmentIsVisible and fragmentIsHidden events through
 * ReactManager, each resume also reports an analytics page hit, and onDestroyView unmounts the
 * React app.
 */
package com.elvero.eagleridge.app_v2.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elvero.eagleridge.app_v2.logic.DeviceInfoManager;
import com.elvero.eagleridge.app_v2.logic.ReactManager;
import com.elvero.eagleridge.app_v2.modules.AnalyticsModule;
import com.elvero.eagleridge.app_v2.utils.Utils;
import com.elvero.eagleridge.base.common.DataObjects.AppData;
import com.elvero.eagleridge.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import java.util.HashMap;

public class ReactBaseFragment extends Fragment {

    /**
     * A new root view is made in each onCreateView and unmounted in onDestroyView. It stays null
     * until the first view is created, which is why onNewIntent checks it.
     */
    protected ReactRootView mReactRootView;

    protected String getModuleName() {
        // Used only when a subclass does not override this method. It throws NullPointerException
        // if no arguments were set and returns null if the key is absent.
        return getArguments().getString("module_name");
    }

    protected Bundle getLaunchOptions() {
        // Starts from AppData's push-content Bundle and puts theme and device values on top, so
        // these keys replace any same-named keys from it.
        Bundle bundle = AppData.get().getComponentsWithPushContentDataBundle(this.getActivity());
        bundle.putSerializable("serverURL", ThemeDataSourceManager.getInstance(getActivity()).themeServerUrl(getActivity()));
        bundle.putSerializable("isOneApp4All", ThemeDataSourceManager.getInstance(getActivity()).isOneAppForAll(getContext()));
        bundle.putSerializable("isKiosk", ThemeDataSourceManager.getInstance(getActivity()).isKiosk(getContext()));
        bundle.putSerializable("company", ThemeDataSourceManager.getInstance(getActivity()).themeClientName(getActivity()));
        bundle.putSerializable("deviceId", DeviceInfoManager.getDeviceId(getActivity()));
        bundle.putSerializable("locale", ThemeDataSourceManager.getInstance(getActivity()).themeLocale(getActivity()));

        HashMap<String, Object> pageData = getPageData();
        // The default null result leaves the pageData key out entirely.
        if (pageData != null) {
            bundle.putBundle("pageData", Utils.convertHashMapToBundle(pageData));
        }

        return bundle;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String screenName = getModuleName();

        Log.d("ReactBaseFragment", "onCreateView: " + screenName);

        mReactRootView = new RNGestureHandlerEnabledRootView(this.getActivity());

        ReactInstanceManager reactInstanceManager = ReactManager.getInstance().getReactInstanceManager(getActivity().getApplication());
        // Launch options are read at this point, so pageData reflects the activity's data at view
        // creation, and later changes reach React only through onNewIntent.
        mReactRootView.startReactApplication(reactInstanceManager, screenName, getLaunchOptions());


        return mReactRootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mReactRootView.unmountReactApplication();
    }

    @Override
    public void onResume() {
        super.onResume();
        ReactManager.getInstance().sendEvent("fragmentIsVisible", getModuleName());
        // The page hit is reported on every resume, not just the first.
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        ReactManager.getInstance().sendEvent("fragmentIsHidden", getModuleName());
    }

    public void onNewIntent() {
        if (mReactRootView != null) {
            Log.d("ReactBaseFragment", "onNewIntent: " + getModuleName());
            // Rebuilds the full options and replaces the app properties of the live root view.
            // Before any view exists, the call does nothing.
            mReactRootView.setAppProperties(getLaunchOptions());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void refresh() {
        String screenName = getModuleName();
        // TextUtils.isEmpty also treats null as empty, so a missing module name skips reporting.
        if (!TextUtils.isEmpty(screenName))
            AnalyticsModule.reportPageHit(getActivity(), screenName);

    }

    public HashMap<String, Object> getPageData() {
        return null;
    }
}
