/*
 * Shows the asset flow screen by building an AssetFlowFragment from the activity's data map and
 * its "name" entry, passing it to refresh before returning it.
 */
package com.elvero.eagleridge.app_v2.activities;

import androidx.fragment.app.Fragment;

import com.elvero.eagleridge.app_v2.fragments.AssetFlowFragment;

import java.util.HashMap;

public class AssetListActivity extends ReactNativeNavigationWithDeepLinkActivity {

    // <editor-fold desc="Content">

    @Override
    public Fragment getModuleFragment() {
        HashMap<String, Object> map = getData();
        AssetFlowFragment fragment = AssetFlowFragment.newInstance(map, (String) map.get("name"));

        refresh(fragment);

        return fragment;
    }

    // </editor-fold>
}
