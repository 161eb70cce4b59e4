/*
 * Hosts the admin time clock screen, whose root fragment is built from the launch data. While
 * resumed, a receiver on TimeClockModule's filter adds a tagged chat fragment. It pushes a time
 * clock fragment only when the stack count is 0. The receiver is created and registered in
 * onResume and unregistered in onPause.
 */
package com.elvero.eagleridge.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.eagleridge.app_v2.fragments.ChatRootViewFragment;
import com.elvero.eagleridge.app_v2.fragments.admin_timeclock.AdminTimeClockFragment;
import com.elvero.eagleridge.app_v2.modules.TimeClockModule;

import java.util.HashMap;

public class AdminTimeclockActivity extends ReactNativeNavigationActivity {

    private BroadcastReceiver mAdminBroadcastReceiver;

    @Override
    public Fragment getModuleFragment() {
        return AdminTimeClockFragment.newInstance(getData());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers a pause before any receiver was created.
        if (mAdminBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAdminBroadcastReceiver);
        }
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

    private void registerAdminBroadCastReceiver() {

        mAdminBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Ignores broadcasts once the activity is finishing.
                if (AdminTimeclockActivity.this.isFinishing()) {
                    return;
                }

                Bundle bundle = intent.getExtras();
                HashMap<String, Object> data = (HashMap<String, Object>) bundle.get("data");

                String action = intent.getAction();
                // Actions other than the two below are ignored.
                switch (action) {
                    case "CHAT_NAVIGATION_PAGE":
                        ChatRootViewFragment chatRootViewFragment = ChatRootViewFragment.newInstance(data);
                        // Unlike the chat adds in the other admin activities, this one passes a
                        // tag string along with the fragment.
                        addFragment(chatRootViewFragment, "CHAT_FRAGMENT_TAG");
                        break;
                    case "ADMIN_SINGLE_TIME_CLOCK":

                        // validate that only one instance of time clock exist
                        int currentStackFragmentCount = getCurrentStackFragmentCount();
                        if (currentStackFragmentCount >= 1) {
                            return;
                        }

                        // perform push time clock fragment
                        AdminTimeClockFragment timeclockFragment = AdminTimeClockFragment.newInstance(data);
                        // The pushed fragment uses the broadcast's data rather than the launch
                        // data.
                        pushFragment(timeclockFragment);
                        break;
                }
            }
        };

        LocalBroadcastManager.getInstance(this)
            .registerReceiver(mAdminBroadcastReceiver, TimeClockModule.getBroadcastIntentFilter());
    }
}
