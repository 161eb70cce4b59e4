/*
 * Shows the directory list as the root fragment with the toolbar hidden. While resumed, it turns
 * DirectoryModule broadcasts into navigation inside this activity. DIRECTORY_USER_PAGE stacks a
 * user page over the list, and CHAT_NAVIGATION_PAGE stacks a tagged chat view. Both go through
 * addFragment, so the screens beneath stay in the container and return on Back.
 */
package com.elvero.eagleridge.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.eagleridge.app_v2.fragments.ChatRootViewFragment;
import com.elvero.eagleridge.app_v2.fragments.DirectoryFragment;
import com.elvero.eagleridge.app_v2.fragments.DirectoryUserPageFragment;
import com.elvero.eagleridge.app_v2.fragments.ToolbarEnabledFragment;
import com.elvero.eagleridge.app_v2.modules.DirectoryModule;

import java.util.HashMap;

public class DirectoryActivity extends ReactNativeNavigationActivity {

    /**
     * Replaced on each onResume and unregistered in onPause, so broadcasts are handled only while
     * this activity is in front.
     */
    private BroadcastReceiver mDirectoryBroadcastReceiver;

    @Override
    public Fragment getModuleFragment() {
        // Built with an empty string argument; refresh applies its title and right-button settings
        // before the base class commits it.
        DirectoryFragment directoryFragment = DirectoryFragment.newInstance("");
        refresh(directoryFragment);
        return directoryFragment;
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(DirectoryActivity.this).unregisterReceiver(mDirectoryBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerDirectoryBroadCastReceiver();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void registerDirectoryBroadCastReceiver() {
        mDirectoryBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isFinishing()) {
                    return;
                }

                HashMap<String, Object> data = (HashMap<String, Object>) intent.getExtras()
                        .get("data");

                ToolbarEnabledFragment destinationFragment;

                String action = intent.getAction();
                switch (action) {
                    case "DIRECTORY_USER_PAGE":
                        // Only one user page opens from the list. With an empty back stack (count
                        // 0) the page is added; while it is shown (count 1) further user-page
                        // broadcasts are dropped.
                        if (getCurrentStackFragmentCount() >= 1) {
                            return;
                        }
                        destinationFragment = DirectoryUserPageFragment.newInstance(data);
                        addFragment(destinationFragment);
                        refresh(destinationFragment);
                        break;
                    case "CHAT_NAVIGATION_PAGE":
                        // Unlike the user page, this has no stack-count check. The tag lets the
                        // chat fragment be found later by CHAT_FRAGMENT_TAG, and the toolbar is
                        // hidden again after refresh.
                        destinationFragment = ChatRootViewFragment.newInstance(data);
                        addFragment(destinationFragment, "CHAT_FRAGMENT_TAG");
                        refresh(destinationFragment);
                        hideToolbar();
                        break;
                }
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver((mDirectoryBroadcastReceiver),
                DirectoryModule.getBroadcastIntentFilter());

    }
}
