/*
 * Routes in-app navigation broadcasts to screens while this activity is in the foreground. Each
 * onResume creates a local broadcast receiver on the transition module's filter, and onPause
 * unregisters it, so only a resumed instance reacts. Each broadcast carries an action string and a
 * "data" map. The action chooses one of three targets: a new activity that gets the map as its
 * "data" extra, an asset-flow fragment pushed onto this activity, or, for content pages, a lesson
 * object built from the map. After any broadcast with a non-empty action, a pending deep-link flag
 * in the shared app data is cleared.
 */
package com.elvero.eagleridge.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.eagleridge.app.ContentActivity;
import com.elvero.eagleridge.app.FullScreenContentActivity;
import com.elvero.eagleridge.app.MainApplication;
import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.fragments.AssetFlowFragment;
import com.elvero.eagleridge.app_v2.modules.TransitionModule;
import com.elvero.eagleridge.base.common.Availablity;
import com.elvero.eagleridge.base.common.DataObjects.AppData;
import com.elvero.eagleridge.base.common.DataObjects.Dataunit;
import com.elvero.eagleridge.base.info.Info;

import java.util.HashMap;

public class ReactNativeNavigationWithDeepLinkActivity extends ReactNativeNavigationActivity {

    /**
     * Recreated on every resume; onPause unregisters whichever instance was registered last, so
     * registration and unregistration stay paired for each foreground period.
     */
    private BroadcastReceiver mNavigationBroadcastReceiver;

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here rather than in onCreate means broadcasts sent while another screen is
        // in front are not handled by this one.
        registerBroadcastReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; without it a receiver would stay registered
        // while the activity is backgrounded, and another would be added on every resume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNavigationBroadcastReceiver);
    }

    private void registerBroadcastReceiver() {
        registerNavigationBroadCastReceiver();
    }

    /**
     * Each call replaces the field with a new receiver and registers it, so it must be balanced by
     * the unregister in onPause before it runs again.
     */
    public void registerNavigationBroadCastReceiver() {
        mNavigationBroadcastReceiver = new BroadcastReceiver(){
            @SuppressWarnings({"ConstantConditions", "unchecked"})
            @Override
            public void onReceive(Context context, Intent intent) {
                // Drops broadcasts that arrive while this activity is closing, so no screen is
                // launched from an activity on its way out.
                if (isFinishing()){
                    return;
                }
                // The payload map is forwarded unchanged to whichever target the action selects;
                // the cases that read keys from it ("name", "id", "type") expect those keys to be
                // present.
                final HashMap<String, Object> data = (HashMap)intent.getExtras().get("data");
                String action = intent.getAction();
                // An empty or missing action returns here, before the deep-link flag check at the
                // end, so such a broadcast leaves that flag untouched.
                if (TextUtils.isEmpty(action)){
                    return;
                }
                Log.d("RNNDeepLinksActivity", "action=" +  action);

                // An action not listed below causes no navigation but still reaches the flag
                // cleanup after the switch.
                switch (action) {
                    case "SINGLE_UPDATE_PAGE":
                        Intent singleUpdateIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, SingleUpdateActivity.class);
                        singleUpdateIntent.putExtra("data",data);
                        startActivity(singleUpdateIntent);
                        break;
                    case "WORKFLOW_PAGE":
                        Intent workflow = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, WorkflowActivity.class);
                        workflow.putExtra("data",data);
                        startActivity(workflow);
                        break;
                    case "UPDATE_PAGE":
                        Intent updatesIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, UpdatesActivity.class);
                        updatesIntent.putExtra("data",data);
                        startActivity(updatesIntent);
                        break;
                    case "CHAT_NAVIGATION_PAGE":
                        Intent chatIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, ChatActivity.class);
                        chatIntent.putExtra("data",data);
                        startActivity(chatIntent);
                        break;
                    // These three actions share one path: instead of starting an activity, an
                    // asset-flow fragment titled with the map's "name" value is pushed onto this
                    // activity's own stack and refreshed.
                    case "SECTION_CONTENTS_PAGE":
                    case "SECTIONS_PAGE":
                    case "COURSES_PAGE":
                        AssetFlowFragment frag = AssetFlowFragment.newInstance(data,(String) data.get("name"));
                        pushFragment(frag);
                        refresh(frag);
                        break;
                    case "SHIFT_SCHEDULE_PAGE":
                        Intent shiftScheduleIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, ShiftScheduleActivity.class);
                        shiftScheduleIntent.putExtra("data", data);
                        startActivity(shiftScheduleIntent);
                        break;
                    case "ROTATABLE_PAGE":
                        Intent rotatableIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, RotatableActivity.class);
                        rotatableIntent.putExtra("data", data);
                        startActivity(rotatableIntent);
                        break;
                    case "VIDEO_PLAYER_PAGE":
                        Intent videoIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, VideoPlayerActivity.class);
                        videoIntent.putExtra("data", data);
                        startActivity(videoIntent);
                        // Replaces the default activity transition with a fade; it must come right
                        // after startActivity to apply to this launch.
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        break;
                    case "QUIZ_PAGE":
                        Intent quizIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, QuizActivity.class);
                        quizIntent.putExtra("data", data);
                        startActivity(quizIntent);
                        break;
                    case "DIRECTORY_PAGE":
                        Intent directoryIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, DirectoryActivity.class);
                        directoryIntent.putExtra("data", data);
                        startActivity(directoryIntent);
                        break;
                    case "FULL_SCREEN_CONTENT_PAGE":
                        Intent fullscreenIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, FullScreenContentActivity.class);
                        // Content pages do not forward the raw map as "data"; startContentActivity
                        // converts it into a lesson extra instead.
                        startContentActivity(fullscreenIntent, data);
                        break;
                    case "EVENTS_PAGE":
                        Intent eventsIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, EventsActivity.class);
                        eventsIntent.putExtra("data", data);
                        startActivity(eventsIntent);
                        break;
                    case "CONTENT_PAGE":
                        Intent contentIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, ContentActivity.class);
                        startContentActivity(contentIntent, data);
                        break;
                    case "TASK_MANAGEMENT_PAGE":
                        Intent taskManagementIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, TaskManagementActivity.class);
                        taskManagementIntent.putExtra("data", data);
                        startActivity(taskManagementIntent);
                        break;
                    case "TIME_CLOCK_PAGE":
                        Intent timeClockIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, TimeClockActivity.class);
                        timeClockIntent.putExtra("data", data);
                        startActivity(timeClockIntent);
                        break;
                }

                // Runs after any non-empty action, matched or not, so a pending deep link counts
                // as handled once a single navigation broadcast has been received.
                if (AppData.get().isShouldDoDeepLinking()) {
                    AppData.get().removeShouldHandleDeepLink();
                }
            }
        };
        // Only actions broadcast with the transition module's filter reach the switch above.
        LocalBroadcastManager.getInstance(this).registerReceiver( mNavigationBroadcastReceiver, TransitionModule.getBroadcastIntentFilter());
    }

    /**
     * Does nothing if either argument is null. Reads "id" (any object, through toString), "name"
     * and "type" from the map, then attaches the lesson built by getDeprecatedContentByType as
     * "EXTRA_LESSON". Availability is always Available and index is always 0. For id 42, name
     * "Intro", type "page", the extra is an Info holding those values. For type "video" the extra
     * is null, but the activity still starts.
     */
    @SuppressWarnings("unchecked")
    private void startContentActivity(Intent intent, HashMap<String, Object> data) {
        if (intent != null && data != null) {
            String id = data.get("id").toString();
            String name = (String) data.get("name");
            Availablity.State availability;
            availability = Availablity.State.Available;

            String contentType = (String) data.get("type");
            int index = 0;
            // Set before startActivity, so the shared learning path manager already holds this map
            // when the new screen is launched.
            MainApplication.workingLearningPathManager().setSelectedData(data);

            Dataunit content = getDeprecatedContentByType(id, name, availability, index, contentType);
            intent.putExtra("EXTRA_LESSON", content );
            startActivity(intent);
        }
    }

    // Only "page" content is still supported; any other type yields null.
    @Deprecated
    public Dataunit getDeprecatedContentByType(String id, String name, Availablity.State availablity, int index, String contentType) {
        // contentType must be non-null because equals is called on it, and the match is
        // case-sensitive, so "Page" returns null.
        if (contentType.equals("page")) {
            return new Info(id, name, availablity, index);
        }
        return null;
    }

}
