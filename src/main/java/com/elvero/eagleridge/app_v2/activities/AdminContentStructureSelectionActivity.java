/*
 * Hosts the admin content-structure selection screen and routes deep links and local broadcasts on
 * to the other admin activities. On creation it looks at the launch data's "deepLink" map. An
 * action whose upper-cased name matches a ShiftScheduleAdminAction constant opens the shift
 * scheduler, and any other deep-link map opens the time clock. While resumed, a receiver on
 * AdminTransitionModule's filter turns broadcast actions into either a chat fragment added here or
 * a new activity started with the broadcast's "data" map. onResume registers that receiver and
 * onPause unregisters it, so a paused instance ignores broadcasts.
 */
package com.elvero.eagleridge.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.eagleridge.app_v2.fragments.ChatRootViewFragment;
import com.elvero.eagleridge.app_v2.fragments.admin.AdminContentStructureSelectionFragment;
import com.elvero.eagleridge.app_v2.modules.AdminTransitionModule;

import java.util.HashMap;

public class AdminContentStructureSelectionActivity extends ReactNativeNavigationActivity {

    /**
     * Replaced by a new receiver on every onResume; onPause unregisters whichever one was stored
     * last.
     */
    private BroadcastReceiver mAdminBroadcastReceiver;

    @Override
    public Fragment getModuleFragment() {
        AdminContentStructureSelectionFragment adminContentStructureSelectionFragment = AdminContentStructureSelectionFragment.newInstance();
        refresh(adminContentStructureSelectionFragment);
        return adminContentStructureSelectionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Deep-link routing runs only when the launch data exists, has a "deepLink" key and that
        // value is a HashMap; otherwise the screen just shows its own fragment.
        HashMap<String, Object> data = getData();
        if (data != null && data.containsKey("deepLink")) {
            Object deepLink = data.get("deepLink");
            if (deepLink instanceof HashMap) {

                HashMap<String, Object> deepLinkObj = (HashMap<String, Object>) deepLink;

                Log.d("AdminCSSActivity", "onCreate: deepLink: " + deepLinkObj);

                // The cast requires the action to be a String if present; a missing action is
                // null, and TextUtils.isEmpty treats null as empty.
                String action = (String) deepLinkObj.get("action");
                if (!TextUtils.isEmpty(action)) {
                    // check if the action is a scheduler action
                    AdminShiftScheduleActivity.ShiftScheduleAdminAction shiftScheduleAction = AdminShiftScheduleActivity
                            .iterationFindByName(action.toUpperCase());
                    // iterationFindByName compares names exactly, so the upper-casing above lets
                    // "admin_shift_main_page" match ADMIN_SHIFT_MAIN_PAGE; an unknown name gives
                    // null and falls through to the time clock.
                    Log.d("AdminCSSActivity", "shiftScheduleAction:" + shiftScheduleAction);
                    if (shiftScheduleAction != null) {
                        performAdminSchedulerDeepLink(data);
                        // Returning here keeps the time clock launch below from also running for a
                        // scheduler action.
                        return;
                    }
                }

                // Reached for any deep-link map whose action is missing, empty or not a scheduler
                // action.
                launchTimeClockActivity(data);
            }

        }
    }

    /**
     * Copies the deep link's ids to the top level of data before opening the scheduler, but only
     * when both are present. For example, deepLink {courseId: 3, contentId: 7} adds courseId 3 and
     * objectId 7 to data. The (int) casts unbox Integer values, so a Long or Double there throws
     * ClassCastException. If either id is missing, data is forwarded unchanged. Both branches end
     * in launchShiftScheduleActivity.
     */
    private void performAdminSchedulerDeepLink(HashMap<String, Object> data) {

        if (data.containsKey("deepLink")) {
            HashMap<String, Object> deepLink = (HashMap<String, Object>) data.get("deepLink");
            if (deepLink.containsKey("courseId") && deepLink.containsKey("contentId")) {

                int contentId = (int) deepLink.get("contentId");
                int courseId = (int) deepLink.get("courseId");

                // Writes into the same map that is then sent as the intent's "data" extra; note
                // that contentId is stored under the key "objectId".
                data.put("courseId", courseId);
                data.put("objectId", contentId);
            } else {

                launchShiftScheduleActivity(data);
                return;
            }
        }
        launchShiftScheduleActivity(data);
    }

    private void launchTimeClockActivity(HashMap<String, Object> data) {
        // perform the new activity
        Intent timeClockIntent = new Intent(AdminContentStructureSelectionActivity.this, AdminTimeclockActivity.class);
        timeClockIntent.putExtra("data", data);
        // The "page" extra names the screen requested; the data map travels alongside it as the
        // "data" extra.
        timeClockIntent.putExtra("page", "ADMIN_SINGLE_TIME_CLOCK");
        startActivity(timeClockIntent);
    }

    private void launchShiftScheduleActivity(HashMap<String, Object> data) {
        Intent shiftScheduleIntent = new Intent(AdminContentStructureSelectionActivity.this,
            AdminShiftScheduleActivity.class);
        shiftScheduleIntent.putExtra("data", data);
        // AdminShiftScheduleActivity.getModuleFragment checks this exact "page" value to show the
        // scheduler fragment instead of the content-structure selection fragment.
        shiftScheduleIntent.putExtra("page", "ADMIN_SINGLE_SCHEDULER");
        startActivity(shiftScheduleIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause so the receiver is active only while this activity
        // is in front.
        registerAdminBroadCastReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAdminBroadcastReceiver);
    }

    @Override protected boolean isToolbarVisible() {
        return false;
    }


    public void registerAdminBroadCastReceiver() {
        mAdminBroadcastReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {

                // Drops broadcasts that arrive after finish() has been called, so a closing screen
                // starts no new pages.
                if (AdminContentStructureSelectionActivity.this.isFinishing()) {
                    return;
                }
                // get intent data
                Bundle bundle = intent.getExtras();
                // The "data" extra is passed on unchanged; if it is absent, data is null and each
                // target receives null.
                HashMap<String, Object> data = (HashMap<String, Object>) bundle.get("data");

                String action = intent.getAction();
                // Actions not listed below are ignored.
                switch (action) {
                    case "CHAT_NAVIGATION_PAGE":
                        ChatRootViewFragment chatRootViewFragment = ChatRootViewFragment.newInstance(data);

                        // Chat opens as a fragment inside this activity and is refreshed right
                        // away; every other case leaves for a separate activity.
                        addFragment(chatRootViewFragment);
                        refresh(chatRootViewFragment);
                        break;

                    case "WORKFLOW_ADMIN_MAIN_PAGE":
                        Intent workFlowIntent = new Intent(AdminContentStructureSelectionActivity.this,
                                AdminWorkflowActivity.class);
                        workFlowIntent.putExtra("data", data);
                        startActivity(workFlowIntent);
                        break;
                    case "CUSTOMIZE_ADMIN_MAIN_PAGE":
                        Intent customizeIntent = new Intent(
                                AdminContentStructureSelectionActivity.this, AdminCustomizeActivity.class);
                        customizeIntent.putExtra("data", data);
                        startActivity(customizeIntent);
                        break;

                    case "ADMIN_SINGLE_TIME_CLOCK":
                        launchTimeClockActivity(data);
                        break;

                    case "ADMIN_SINGLE_SCHEDULER":
                        launchShiftScheduleActivity(data);
                        break;
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mAdminBroadcastReceiver,
                AdminTransitionModule.getBroadcastIntentFilter());
    }
}
