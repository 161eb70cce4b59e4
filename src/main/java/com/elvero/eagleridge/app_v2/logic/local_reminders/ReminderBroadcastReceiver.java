package com.elvero.eagleridge.app_v2.logic.local_reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvero.eagleridge.app_v2.activities.SplashActivity;
import com.elvero.eagleridge.app_v2.logic.data_notifications.DataNotificationEntry;
import com.elvero.eagleridge.app_v2.logic.data_notifications.DataNotificationsManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the alarm broadcasts scheduled by RemindersManager, which carry the reminder JSON
 * string in the "reminderData" extra. If the reminder is due today, it is added to the data
 * notifications list. Daily reminders are then scheduled again.
 */
public class ReminderBroadcastReceiver extends BroadcastReceiver {

    /**
     * Build a deep link json with the reminder asset flow wrapped in a "messages" list.
     * The asset flow is taken from the root, or from "data" if missing at the root.
     */
    public static String createDeepLinkFromData(JSONObject jsonObject) {
        // With a raw Map target, Gson parses nested JSON objects as LinkedTreeMap, which is why
        // the casts below hold.
        Map reminderMap = new Gson().fromJson(jsonObject.toString(), Map.class);
        LinkedTreeMap assetFlow = (LinkedTreeMap) reminderMap.get("assetFlow");
        if (assetFlow == null){
            // When the root has no "assetFlow" and no "data" object, the cast yields null and this
            // line throws NullPointerException.
            assetFlow = (LinkedTreeMap) ((LinkedTreeMap) reminderMap.get("data")).get("assetFlow");
        }

        HashMap deepLinkMap = new HashMap<>();
        List messages = new LinkedList<>();
        messages.add(assetFlow);
        deepLinkMap.put("messages", messages);
        return new GsonBuilder().create().toJson(deepLinkMap);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ReminderReceiver", "Reminders - ReminderBroadcastReceiver- recevied reminder");
        Intent rsIntent = new Intent(context, SplashActivity.class);
        rsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        JSONObject jsonObject = null;
        if (intent != null && intent.getExtras() != null){
            try {
                jsonObject = new JSONObject(intent.getExtras().getString("reminderData"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // validate jso object
        if (jsonObject == null){
            Log.e("ReminderReceiver", "ReminderBroadcastReceiver - jsonObject does not exists");
            // Returning here also skips rescheduling, so a daily reminder whose extra cannot be
            // parsed stops repeating.
            return;
        }

        // parde reminder data
        ReminderData reminderData = new ReminderData(jsonObject);
        // check if should appear today
        if (!reminderData.isShouldAppearToday()){
            // if its daily reminder, reschedule it
            handleRescheduleReminderIfNeeded(context, reminderData);
            Log.d("ReminderReceiver", "Reminders - ReminderBroadcastReceiver- should not appear today - reschedule to another day");
            return;
        }

        // add notification to main activity data list
        DataNotificationsManager.getInstance().addNotification(context, new DataNotificationEntry(DataNotificationEntry.DataNotificationType.TimeClockReminder.name(), jsonObject.toString()));

        // check if should reschedule reminder for next day (for repeated reminders)
        handleRescheduleReminderIfNeeded(context, reminderData);
    }

    // region Private methods

    /**
     * Check if reminder should be rescheudle for next day. If so, do it!!!!
     */
    private void handleRescheduleReminderIfNeeded(Context context, ReminderData reminderData){
        // This is called both when the reminder is skipped today and after it is shown. A daily
        // reminder therefore keeps its chain going on days outside its list. Single reminders fire
        // only once.
        if (RemindersManager.getInstance().isDailyReminder(reminderData.getType())){
            // reschedule reminder, delayed by one day if needed
            RemindersManager.getInstance().createDailyReminder(context, reminderData, RemindersManager.getInstance().isShouldDelayReminderByDay(reminderData) ? 1 : 0);
        }
    }

    // endregion Private methods
}
