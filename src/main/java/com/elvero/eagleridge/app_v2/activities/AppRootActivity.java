/*
 * Hosts the root React Native fragment and turns local broadcasts from React-side modules into
 * native activity launches. Four receivers are registered in onResume and removed in onPause, so
 * navigation, admin, profile and live-refresh broadcasts are handled only while the activity is in
 * the foreground. A live refresh reruns the login request when a content-push flag is set, then
 * forwards the components bundle to React as the "onLoginRecieved" event. Notification payloads
 * from the launch intent, or from an intent that arrives later, are routed to the fragment.
 */
package com.elvero.eagleridge.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.eagleridge.app.FullScreenContentActivity;
import com.elvero.eagleridge.app.MainApplication;
import com.elvero.eagleridge.app_v2.firebase.MyFirebaseMessagingService;
import com.elvero.eagleridge.app_v2.fragments.AppRootFragment;
import com.elvero.eagleridge.app_v2.logic.ReactManager;
import com.elvero.eagleridge.app_v2.modules.AdminTransitionModule;
import com.elvero.eagleridge.app_v2.modules.ProfileTransitionModule;
import com.elvero.eagleridge.app_v2.modules.TransitionModule;
import com.elvero.eagleridge.app_v2.receivers.TransitionModuleReceiver;
import com.elvero.eagleridge.base.common.Availablity;
import com.elvero.eagleridge.base.common.DataObjects.AppData;
import com.elvero.eagleridge.base.common.DataObjects.Dataunit;
import com.elvero.eagleridge.base.info.Info;
import com.elvero.eagleridge.base.managers.PreferencesDataManager;
import com.elvero.eagleridge.base.networking.MobiLessonRequestManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.HashMap;

import org.json.JSONException;

public class AppRootActivity extends ReactNativeNavigationActivity {

    private BroadcastReceiver mNavigationBroadcastReceiver;
    private BroadcastReceiver mAdminNavigationBroadcastReceiver;
    private BroadcastReceiver mPushNotificationBroadcastReceiver;
    private BroadcastReceiver mProfileNavigationBroadcastReceiver;
    private AppRootFragment appRootFragment;

    @Override
    public HashMap<String, Object> getData() {
        return mData;
    }

    @Override
    public Fragment getModuleFragment() {
        // Each call builds a new fragment and overwrites appRootFragment, which handleDeepLinking
        // uses to forward payloads.
        appRootFragment = AppRootFragment.newInstance(getData());
        return appRootFragment;
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are set up before onResume, where performLiveRefresh reads
        // PreferencesDataManager.getInstance.
        PreferencesDataManager.Initialize(this);
        MyFirebaseMessagingService.sendTokenIfNotSent(this);
        Bundle bundle = getIntent().getExtras();
        // A payload in the launch extras is handled at creation; if appRootFragment is still null,
        // it is only logged.
        handleDeepLinking(bundle);
    }

    // <editor-fold desc="App Life Cycle">

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The marker makes onResume, which follows onNewIntent, process the new intent's payload
        // exactly once; setIntent makes getIntent return this intent.
        intent.putExtra("extra.intent.reprocess.on.resume", true);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Receivers are rebuilt on each resume and removed on each pause, so broadcasts sent while
        // paused are lost.
        registerBroadcastReceiver();
        // Checking on every resume picks up a content push whose refresh broadcast arrived while
        // the receivers were unregistered.
        performLiveRefresh();

        if (getIntent().getBooleanExtra("extra.intent.reprocess.on.resume", false)) {
            // The marker is cleared before handling, so later resumes with the same intent do not
            // replay the payload.
            getIntent().putExtra("extra.intent.reprocess.on.resume", false);
            Bundle bundle = getIntent().getExtras();
            handleDeepLinking(bundle);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNavigationBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAdminNavigationBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPushNotificationBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mProfileNavigationBroadcastReceiver);
    }

    // </editor-fold>

    // <editor-fold desc="Navigation Broadcasts">

    private void registerBroadcastReceiver() {
        registerNavigationBroadCastReceiver();
        registerAdminNavigationBroadCastReceiver();
        registerPushNotificationReceiver();
        registerProfileNavigationBroadcastReceiver();
    }

    public void registerPushNotificationReceiver() {
        // Only the doliverefresh action is handled, and performLiveRefresh still checks the
        // preference flag before any request.
        mPushNotificationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "com.elvero.eagleridge.base.common.services.action.doliverefresh":
                        performLiveRefresh();
                        break;
                }
            }
        };
        IntentFilter liveRefreshFilter = new IntentFilter("com.elvero.eagleridge.base.common.services.action.doliverefresh");
        LocalBroadcastManager.getInstance(this).registerReceiver(mPushNotificationBroadcastReceiver, liveRefreshFilter);
    }

    public void registerNavigationBroadCastReceiver() {
        mNavigationBroadcastReceiver = new TransitionModuleReceiver(this);

        LocalBroadcastManager.getInstance(this).registerReceiver(mNavigationBroadcastReceiver, TransitionModule.getBroadcastIntentFilter());
    }

    public void registerProfileNavigationBroadcastReceiver() {

        // Each action opens one profile activity and passes the broadcast's "data" HashMap on as
        // its "data" extra; unmatched actions open nothing.
        mProfileNavigationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Broadcasts that arrive while the activity is finishing are dropped, so no screen
                // starts from a closing activity.
                if (isFinishing() == true) {
                    return;
                }

                Bundle extras = intent.getExtras();
                HashMap<String, Object> data = (HashMap<String, Object>) extras.get("data");
                String action = intent.getAction();
                switch (action) {
                    case "PROFILE_ENTRIES_HISTORY_PAGE":
                        Intent entriesHistoryIntent = new Intent(context, ProfileEntriesHistoryActivity.class);
                        entriesHistoryIntent.putExtra("data", data);
                        startActivity(entriesHistoryIntent);
                        break;
                    case "PROFILE_ACTIVITY_PAGE":
                        Intent profileIntent = new Intent(context, ProfileActivityActivity.class);
                        profileIntent.putExtra("data", data);
                        startActivity(profileIntent);
                        break;
                    case "PROFILE_SETTINGS_PAGE":
                        Intent profileSettingsIntent = new Intent(context, ProfileSettingsActivity.class);
                        profileSettingsIntent.putExtra("data", data);
                        startActivity(profileSettingsIntent);
                        break;
                    case "PROFILE_SHARED_WITH_ME_PAGE":
                        Intent sharedWithIntent = new Intent(context, ProfileSharedWithMeActivity.class);
                        sharedWithIntent.putExtra("data", data);
                        startActivity(sharedWithIntent);
                        break;
                }
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(mProfileNavigationBroadcastReceiver, ProfileTransitionModule.getBroadcastIntentFilter());
    }

    public void registerAdminNavigationBroadCastReceiver() {
        // Most actions forward the "data" HashMap, and some also pass their action name as a
        // "page" extra so the target knows which screen to show. ADMIN_USERS_INSTANCE_PAGE instead
        // builds a Dataunit through startContentActivity.
        mAdminNavigationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (isFinishing() == true) {
                    return;
                }

                Bundle extras = intent.getExtras();
                HashMap<String, Object> data = (HashMap<String, Object>) extras.get("data");
                String action = intent.getAction();
                switch (action) {
                    case "ADMIN_USERS_PAGE":
                        Intent adminIntent = new Intent(context, AdminUserActivity.class);
                        adminIntent.putExtra("data", data);
                        startActivity(adminIntent);
                        break;
                    case "ADMIN_CONTENT_STRUCTURE_SELECT_PAGE":
                        Intent contentIntent = new Intent(context, AdminContentStructureSelectionActivity.class);
                        contentIntent.putExtra("data", data);
                        contentIntent.putExtra("page", "ADMIN_CONTENT_STRUCTURE_SELECT_PAGE");
                        startActivity(contentIntent);
                        break;
                    case "ADMIN_USERS_INSTANCE_PAGE":
                        Intent userIntent = new Intent(context, FullScreenContentActivity.class);
                        startContentActivity(userIntent, data);
                        break;
                    case "CUSTOMIZE_ADMIN_MAIN_PAGE":
                        Intent themeIntent = new Intent(context, AdminCustomizeActivity.class);
                        themeIntent.putExtra("data", data);
                        startActivity(themeIntent);
                        break;
                    case "ADMIN_ACTIVITY_PAGE":
                        Intent activityIntent = new Intent(context, AdminActivityActivity.class);
                        activityIntent.putExtra("data", data);
                        startActivity(activityIntent);
                        break;
                    case "ADMIN_UPDATES_MAIN_PAGE":
                        Intent updatesIntent = new Intent(context, AdminUpdatesActivity.class);
                        updatesIntent.putExtra("data", data);
                        startActivity(updatesIntent);
                        break;
                    case "ADMIN_SINGLE_SCHEDULER":

                        Intent shiftScheduleIntent = new Intent(context, AdminShiftScheduleActivity.class);
                        shiftScheduleIntent.putExtra("data", data);
                        shiftScheduleIntent.putExtra("page", "ADMIN_SINGLE_SCHEDULER");
                        startActivity(shiftScheduleIntent);
                        break;

                    case "ADMIN_SINGLE_TIME_CLOCK":
                        Intent timeClockIntent = new Intent(context, AdminTimeclockActivity.class);
                        timeClockIntent.putExtra("data", data);
                        timeClockIntent.putExtra("page", "ADMIN_SINGLE_TIME_CLOCK");

                        startActivity(timeClockIntent);
                        break;
                    case "WORKFLOW_ADMIN_MAIN_PAGE":
                        Intent workflowIntent = new Intent(context, AdminWorkflowActivity.class);
                        workflowIntent.putExtra("data", data);
                        startActivity(workflowIntent);
                        break;
                }
                // Runs after every admin broadcast, matched or not, clearing any pending deep-link
                // flag in AppData.
                if (AppData.get().isShouldDoDeepLinking()) {
                    AppData.get().removeShouldHandleDeepLink();
                }
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(mAdminNavigationBroadcastReceiver, AdminTransitionModule.getBroadcastIntentFilter());
    }

    /**
     * Only the type "page" produces content, an Info built from the given fields; any other type,
     * such as "video", returns null, and that null is still put in the intent.
     */
    public Dataunit getDeprecatedContentByType(String id, String name, Availablity.State state, int priority, String type, HashMap<String, String> content) {
        Dataunit lesson = null;

        if (type.equals("page"))
            lesson = new Info(id, name, state, priority, content);

        return lesson;
    }

    private void startContentActivity(Intent intent, HashMap data) {
        if (intent == null || data == null)
            return;

        // Create lesson
        String id = data.get("id").toString();
        String name = (String) data.get("name");
        Availablity.State state = Availablity.State.Available;
        String type = (String) data.get("type");
        // The map is stored as the working learning path's selection before the activity starts,
        // and is also passed whole as the content map.
        MainApplication.workingLearningPathManager().setSelectedData(data);

        // Every lesson built here is Available with priority 0, whatever the map holds.
        Dataunit lesson = getDeprecatedContentByType(id, name, state, 0, type, (HashMap<String, String>) data);
        intent.putExtra("EXTRA_LESSON", lesson);
        startActivity(intent);
    }


    // </editor-fold>

    // <editor-fold desc="Live Refresh">
    private void performLiveRefresh() {

        PreferencesDataManager preferencesDataManager = PreferencesDataManager.getInstance();
        // The flag is cleared before the request, so repeated resumes or broadcasts send only one
        // request; a failed request does not set it again.
        if (preferencesDataManager.getDidReceiveNewContentPushNotification() == false) {
            Log.d("AppRootActivity", "preformLiveRefresh: No need to do live refresh");

            return;
        }
        preferencesDataManager.setDidReceiveNewContentPushNotification(false);
        try {
            Log.d("AppRootActivity", "preformLiveRefresh: performLoginRequest");

            MobiLessonRequestManager.performLoginRequest(this, createLiveRefreshRequestListener(), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected MobiLessonRequestManager.OnRequestListener createLiveRefreshRequestListener() {
        return new MobiLessonRequestManager.OnRequestListener() {
            @Override
            public void onRequestStarted() {

            }

            @Override
            public void onRequestCompleted(Object response) {
                // The payload sent to React comes from AppData's components bundle, not from the
                // response object; without a nested "data" bundle, no event is sent.
                Bundle bundle = AppData.get().getComponentsBundle();
                if (bundle.getBundle("data") == null) {
                    return;
                }

                WritableNativeMap params = Arguments.makeNativeMap(bundle);
                ReactManager.getInstance().sendEvent("onLoginRecieved", params);
            }

            @Override
            public void onRequestFailed(int errorStatus) {
            }
        };
    }
    // </editor-fold>

    // <editor-fold desc="Deep linking">
    private void handleDeepLinking(Bundle extras) {
        // Null extras, or a missing or empty "notification-payload", end handling here.
        if (extras == null) {
            return;
        }
        String payload = (String) extras.get("notification-payload");
        if (payload != null && !payload.isEmpty()) {
            handleDeepLinking(payload);
        }
    }

    private void handleDeepLinking(String payload) {
        // The payload itself is only logged; the fragment's onNewIntent takes no arguments.
        Log.d("AppRootActivity", "handleDeepLinking: " + payload);
        if (appRootFragment != null) {
            appRootFragment.onNewIntent();
        }
    }

    //</editor-fold>
}
