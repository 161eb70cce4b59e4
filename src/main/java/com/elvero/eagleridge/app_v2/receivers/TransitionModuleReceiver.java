/*
 * Turns named navigation broadcasts into screen launches from one held activity. onReceive checks
 * that the activity still exists and is not finishing, reads the action and the "data" map from
 * the intent, and picks the screen class for that action. Most screens get the map forwarded
 * unchanged as their own "data" extra. The two content screens go through startContentActivity
 * instead: it stores the map in the learning path manager and sends a Dataunit built by
 * getDeprecatedContentByType as "EXTRA_LESSON". Actions with no matching case are ignored.
 */
package com.elvero.eagleridge.app_v2.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.elvero.eagleridge.app.ContentActivity;
import com.elvero.eagleridge.app.FullScreenContentActivity;
import com.elvero.eagleridge.app.MainApplication;
import com.elvero.eagleridge.app_v2.activities.AssetListActivity;
import com.elvero.eagleridge.app_v2.activities.ChatActivity;
import com.elvero.eagleridge.app_v2.activities.DirectoryActivity;
import com.elvero.eagleridge.app_v2.activities.EventsActivity;
import com.elvero.eagleridge.app_v2.activities.QuizActivity;
import com.elvero.eagleridge.app_v2.activities.RotatableActivity;
import com.elvero.eagleridge.app_v2.activities.ShiftScheduleActivity;
import com.elvero.eagleridge.app_v2.activities.SingleUpdateActivity;
import com.elvero.eagleridge.app_v2.activities.TaskManagementActivity;
import com.elvero.eagleridge.app_v2.activities.TimeClockActivity;
import com.elvero.eagleridge.app_v2.activities.UpdatesActivity;
import com.elvero.eagleridge.app_v2.activities.VideoPlayerActivity;
import com.elvero.eagleridge.app_v2.activities.WorkflowActivity;
import com.elvero.eagleridge.base.common.Availablity;
import com.elvero.eagleridge.base.common.DataObjects.Dataunit;
import com.elvero.eagleridge.base.info.Info;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class TransitionModuleReceiver extends BroadcastReceiver {

    /**
     * Held weakly so a registered receiver does not keep its activity from being garbage
     * collected; once the activity is collected, get() returns null and onReceive stops.
     */
    private WeakReference<Activity> activityWeakReference;

    public TransitionModuleReceiver(final Activity activity) {
        this.activityWeakReference = new WeakReference<>(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Activity activity = activityWeakReference.get();
        if(activity == null){
            return;
        }

        // A finishing activity should not start new screens, so the broadcast is dropped.
        if(activity.isFinishing()){
            return;
        }

        // The map travels as the "data" extra. The cast is unchecked, and the same map object is
        // handed on to whichever screen the action selects.
        HashMap data = (HashMap<String, String>)intent.getExtras().get("data");
        String action = intent.getAction();

        // Checked before the switch because switching on a null String throws
        // NullPointerException; an empty action would match no case anyway.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        Log.d("TransModuleReceiver", "onReceive: " + action + ", activity=" + activity);
        Log.d("TransModuleReceiver", "onReceive: " + action + ", data=" + data);
        // Each case maps one action string, or a group of them, to one activity class started from
        // the held activity; anything else falls to the default and does nothing.
        switch (action) {
            case "DIRECTORY_PAGE": {
                Intent directoryIntent = new Intent(activity, DirectoryActivity.class);
                directoryIntent.putExtra("data", data);
                activity.startActivity(directoryIntent);
                break;
            }
            case "WORKFLOW_PAGE": {
                Intent workflowIntent = new Intent(activity, WorkflowActivity.class);
                workflowIntent.putExtra("data", data);
                activity.startActivity(workflowIntent);
                break;
            }
            case "EVENTS_PAGE": {
                Intent eventsIntent = new Intent(activity, EventsActivity.class);
                eventsIntent.putExtra("data", data);
                activity.startActivity(eventsIntent);
                break;
            }
            case "ROTATABLE_PAGE": {
                Intent rotatableIntent = new Intent(activity, RotatableActivity.class);
                rotatableIntent.putExtra("data", data);
                activity.startActivity(rotatableIntent);
                break;
            }
            // A chat opened from a push goes to the same chat screen.
            case "CHAT_PAGE_FROM_PUSH":
            case "CHAT_NAVIGATION_PAGE": {
                Intent chatIntent = new Intent(activity, ChatActivity.class);
                chatIntent.putExtra("data", data);
                activity.startActivity(chatIntent);
                break;
            }
            case "SHIFT_SCHEDULE_PAGE": {
                Intent shiftScheduleIntent = new Intent(activity, ShiftScheduleActivity.class);
                shiftScheduleIntent.putExtra("data", data);
                activity.startActivity(shiftScheduleIntent);
                break;
            }
            case "QUIZ_PAGE": {
                Intent quizIntent = new Intent(activity, QuizActivity.class);
                quizIntent.putExtra("data", data);
                activity.startActivity(quizIntent);
                break;
            }
            // Unlike most cases, no "data" extra is set here; startContentActivity supplies the
            // lesson extra instead.
            case "FULL_SCREEN_CONTENT_PAGE": {
                Intent fullScreenContentIntent = new Intent(activity, FullScreenContentActivity.class);
                startContentActivity(activity, fullScreenContentIntent, data);
                break;
            }
            case "SINGLE_UPDATE_PAGE": {
                Intent singleUpdateIntent = new Intent(activity, SingleUpdateActivity.class);
                singleUpdateIntent.putExtra("data", data);
                activity.startActivity(singleUpdateIntent);
                break;
            }
            // All three actions open the same asset list screen with the same map as extra; the
            // action string itself is not passed on.
            case "COURSES_PAGE":
            case "SECTIONS_PAGE":
            case "SECTION_CONTENTS_PAGE": {
                Intent assetListIntent = new Intent(activity, AssetListActivity.class);
                assetListIntent.putExtra("data", data);
                activity.startActivity(assetListIntent);
                break;
            }
            case "TASK_MANAGEMENT_PAGE": {
                Intent taskManagementIntent = new Intent(activity, TaskManagementActivity.class);
                taskManagementIntent.putExtra("data", data);
                activity.startActivity(taskManagementIntent);
                break;
            }
            case "TIME_CLOCK_PAGE": {
                Intent timeClockIntent = new Intent(activity, TimeClockActivity.class);
                timeClockIntent.putExtra("data", data);
                activity.startActivity(timeClockIntent);
                break;
            }
            case "UPDATE_PAGE": {
                Intent updatesIntent = new Intent(activity, UpdatesActivity.class);
                updatesIntent.putExtra("data", data);
                activity.startActivity(updatesIntent);
                break;
            }
            // Same path as the full screen content case, but it opens the regular content screen.
            case "CONTENT_PAGE": {
                Intent contentIntent = new Intent(activity, ContentActivity.class);
                startContentActivity(activity, contentIntent, data);
                break;
            }
            case "VIDEO_PLAYER_PAGE": {
                Intent videoPlayerIntent = new Intent(activity, VideoPlayerActivity.class);
                videoPlayerIntent.putExtra("data", data);
                activity.startActivity(videoPlayerIntent);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Launches a content screen for the given map. Nothing starts when the map is null, so a
     * CONTENT_PAGE broadcast without a "data" extra is silently ignored. The id is read through
     * toString, so a non-String id still works, while name and type must be Strings. The state is
     * always Available and the order always 0.
     */
    private void startContentActivity(Activity activity, Intent intent, HashMap data) {
        if (intent == null || data == null) {
            return;
        }

        String id = data.get("id").toString();
        String name = (String) data.get("name");
        Availablity.State state = Availablity.State.Available;
        String type = (String) data.get("type");
        // The whole map is stored as the selected data before the screen is launched.
        MainApplication.workingLearningPathManager().setSelectedData(data);
        // Only a "page" type produces an Info; for any other type the lesson extra is null.
        Dataunit contentElement = getDeprecatedContentByType(id, name, state, 0, type, data);
        intent.putExtra("EXTRA_LESSON", contentElement);
        activity.startActivity(intent);
    }

    /**
     * Builds an Info from the id, name, state, order and raw attribute map when contentType is
     * "page", and returns null for every other type.
     */
    @Deprecated
    public Dataunit getDeprecatedContentByType(String id, String name, Availablity.State state, int ord, String contentType, HashMap<String, String> attributes){
        if(contentType.equals("page")){
            return new Info(id, name, state, ord, attributes);
        }

        return null;
    }
}
