/*
 * Hosts the admin shift scheduler. The root fragment depends on the launch intent's "page" extra:
 * ADMIN_SINGLE_SCHEDULER gives the scheduler fragment, and anything else gives the
 * content-structure selection fragment. The class also provides ShiftScheduleAdminAction and a
 * name lookup, which AdminContentStructureSelectionActivity uses to recognize scheduler deep-link
 * actions. While resumed, a receiver on ShiftScheduleModule's filter adds directory or chat
 * fragments, or pushes one scheduler fragment.
 */
package com.elvero.eagleridge.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.eagleridge.app_v2.fragments.ChatRootViewFragment;
import com.elvero.eagleridge.app_v2.fragments.DirectoryUserPageFragment;
import com.elvero.eagleridge.app_v2.fragments.admin.AdminContentStructureSelectionFragment;
import com.elvero.eagleridge.app_v2.fragments.admin_shiftschedule.AdminShiftScheduleFragment;
import com.elvero.eagleridge.app_v2.modules.ShiftScheduleModule;

import java.util.HashMap;

public class AdminShiftScheduleActivity extends ReactNativeNavigationActivity {

    private BroadcastReceiver mAdminBroadcastReceiver;

    /**
     * Scans the enum constants with a case-sensitive equals and returns null when none match,
     * where Enum.valueOf would throw instead. For example, "ADMIN_SHIFT_MAIN_PAGE" returns that
     * constant and "admin_shift_main_page" returns null. The name must not be null, because
     * name.equals is called on it.
     */
    public static ShiftScheduleAdminAction iterationFindByName(String name) {
        for (ShiftScheduleAdminAction action : ShiftScheduleAdminAction.values()) {
            if (name.equals(action.name())) {
                return action;
            }
        }
        return null;
    }

    /**
     * Each constant's name is a deep-link action that AdminContentStructureSelectionActivity sends
     * to the scheduler; adding a constant makes that action route here too.
     */
    public enum ShiftScheduleAdminAction {
        ADMIN_SHIFT_ACTIVITY_PAGE,
        ADMIN_SHIFT_MAIN_PAGE
    }

    @Override
    public Fragment getModuleFragment() {
        // hasExtra is checked before getExtras, so an intent without a "page" extra falls through
        // to the default fragment.
        if (getIntent().hasExtra("page")) {
            String page = getIntent().getExtras().getString("page");
            if (!TextUtils.isEmpty(page)) {
                switch (page) {
                    case "ADMIN_SINGLE_SCHEDULER":
                        return AdminShiftScheduleFragment.newInstance(getData());
                }
            }
        }
        // Default for a missing, empty or unrecognized page.
        return AdminContentStructureSelectionFragment.newInstance(getData());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers a pause before any receiver was registered.
        if (mAdminBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAdminBroadcastReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerAdminBroadCastReceiver();
    }

    @Override protected boolean isToolbarVisible() {
        return false;
    }

    private void registerAdminBroadCastReceiver() {

        mAdminBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts that arrive while this screen is finishing are dropped.
                if (AdminShiftScheduleActivity.this.isFinishing()) {
                    return;
                }
                Bundle bundle = intent.getExtras();
                HashMap<String, Object> data = (HashMap<String, Object>) bundle.get("data");

                String action = intent.getAction();
                // A null or empty action is ignored before the switch.
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                switch (action) {
                    case "DIRECTORY_USER_PAGE":

                        DirectoryUserPageFragment directoryUserPageFragment = DirectoryUserPageFragment.newInstance(data);
                        // The directory page is added on top of the current screen with the
                        // broadcast's data.
                        addFragment(directoryUserPageFragment);
                        break;

                    case "CHAT_NAVIGATION_PAGE":
                        ChatRootViewFragment chatRootViewFragment = ChatRootViewFragment.newInstance(data);
                        addFragment(chatRootViewFragment);
                        break;
                    case "ADMIN_SINGLE_SCHEDULER":
                        // validate that only one instance of scheduler exist
                        int currentStackFragmentCount = getCurrentStackFragmentCount();
                        if (currentStackFragmentCount >= 1) {
                            return;
                        }

                        // perform push scheduler fragment
                        AdminShiftScheduleFragment adminShiftScheduleFragment = AdminShiftScheduleFragment
                            .newInstance(data);
                        // The new scheduler fragment gets the broadcast's data map, not the launch
                        // data.
                        pushFragment(adminShiftScheduleFragment);
                        break;
                }
            }
        };

        LocalBroadcastManager.getInstance(this)
            .registerReceiver(mAdminBroadcastReceiver, ShiftScheduleModule.getBroadcastIntentFilter());
    }
}
