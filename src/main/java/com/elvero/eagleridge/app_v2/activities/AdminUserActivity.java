/*
 * Hosts the admin users list. A receiver on AdminUsersModule's filter handles three actions. It
 * opens a users instance page only when the stack count is 0, updates and refreshes the instance
 * page currently in front, and adds a chat fragment. Each fragment it adds is refreshed right
 * after being added. The receiver lives from onResume to onPause.
 */
package com.elvero.eagleridge.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.eagleridge.app_v2.fragments.ChatRootViewFragment;
import com.elvero.eagleridge.app_v2.fragments.admin.AdminUsersFragment;
import com.elvero.eagleridge.app_v2.fragments.admin.AdminUsersInstanceFragment;
import com.elvero.eagleridge.app_v2.modules.AdminUsersModule;

import java.util.HashMap;

public class AdminUserActivity extends ReactNativeNavigationActivity {

    private BroadcastReceiver mAdminBroadcastReceiver;

    @Override
    public Fragment getModuleFragment() {
        AdminUsersFragment adminUsersFragment = AdminUsersFragment.newInstance();
        refresh(adminUsersFragment);
        // The list fragment is refreshed before being handed to the base class.
        return adminUsersFragment;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters on pause, so broadcasts sent while this screen is in the background are not
        // handled here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAdminBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerAdminBroadCastReceiver();
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    public void registerAdminBroadCastReceiver() {
        mAdminBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Ignores broadcasts once the activity is finishing.
                if (AdminUserActivity.this.isFinishing()) {
                    return;
                }
                Bundle bundle = intent.getExtras();
                HashMap<String, Object> data = (HashMap<String, Object>) bundle.get("data");

                String action = intent.getAction();
                // Declared outside the switch because all case labels share one scope.
                Fragment currentActiveFragment;
                switch (action) {
                    case "ADMIN_USERS_INSTANCE_PAGE":
                        // validate that only one users instance page exist
                        int currentStackFragmentCount = getCurrentStackFragmentCount();
                        // A count of 1 or more drops the request, so a second instance page is
                        // never stacked.
                        if (currentStackFragmentCount >= 1) {
                            return;
                        }

                        // add the users instance fragment
                        AdminUsersInstanceFragment adminUsersInstanceFragment = AdminUsersInstanceFragment.newInstance(data);
                        addFragment(adminUsersInstanceFragment);
                        // The instance page is refreshed right after it is added, as the list
                        // fragment is.
                        refresh(adminUsersInstanceFragment);

                        break;

                    case "ADMIN_USERS_INSTANCE_PAGE_UPDATE":
                        currentActiveFragment = getCurrentActiveFragment();
                        // The update applies only when the front fragment is an instance page; if
                        // chat is on top, or nothing is, the update is dropped.
                        if (currentActiveFragment instanceof AdminUsersInstanceFragment) {
                            AdminUsersInstanceFragment instance = (AdminUsersInstanceFragment)currentActiveFragment;
                            // The new arguments are stored first, so the refresh that follows
                            // works from the updated data.
                            instance.updateArguments(data);
                            refresh(instance);
                        }

                        break;
                    case "CHAT_NAVIGATION_PAGE":
                        ChatRootViewFragment chatRootViewFragment = ChatRootViewFragment.newInstance(data);
                        // Chat is added over the current page and refreshed, so it becomes the
                        // front fragment and a following update broadcast would be ignored.
                        addFragment(chatRootViewFragment);
                        refresh(chatRootViewFragment);

                        break;
                }
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(mAdminBroadcastReceiver,
                AdminUsersModule.getBroadcastIntentFilter());
    }
}
