/*
 * Shared notification helpers. Creates notification channels on Android O and later under a fixed
 * id prefix, and deletes any channels left under an older prefix. Builds a pending intent to the
 * app's launch activity, picks the status-bar icon, and turns the extras of a tapped notification
 * into deep-link preferences. Also forwards push payloads to React Native as
 * "receivedPushMessageEvent" JSON carrying a platform field. Code that posts notifications should
 * build ids with getChannelId, because createChannel registers the prefixed id, not the one passed
 * in.
 */
package com.elvero.eagleridge.app_v2.logic;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.logic.data_notifications.DataNotificationsManager;
import com.elvero.eagleridge.app_v2.logic.local_reminders.RemindersManager;
import com.elvero.eagleridge.base.managers.PreferencesDataManager;
import com.elvero.eagleridge.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseNotificationsManager {

    public void createChannel(Context context, String channelName, String channelId, boolean enableVibration) {
        // Delegates with hideBadge set to false.
        createChannel(context, channelName, channelId, enableVibration, false);
    }

    public void createChannel(Context context, String channelName, String channelId, boolean enableVibration, boolean hideBadge) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26 (O); on older devices, or without a NotificationManager,
        // nothing is created.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || notificationManager == null) {
            return;
        }

        // without vibration and with hideBadge set, the channel gets high importance
        boolean shouldSilentNotifications = !enableVibration && hideBadge;
        int importance = shouldSilentNotifications ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT;

        // channels are created with the NO BADGE prefix
        String fullChannelId = "notification_channel_no_badge_" + channelId;

        NotificationChannel channel = new NotificationChannel(fullChannelId, channelName, importance);
        channel.enableVibration(enableVibration);
        channel.setShowBadge(false);
        // hideBadge also silences the channel by clearing its sound; badges are turned off for
        // every channel whatever hideBadge is.
        if (hideBadge) {
            channel.setSound(null, null);
        }

        // If a channel with this id already exists, Android keeps most of its earlier settings, so
        // changing importance or vibration here does not alter channels already created.
        notificationManager.createNotificationChannel(channel);

        // delete channels created under older id prefixes
        for (String oldNotificationChannelHeadPrefix : CHANNEL_ID_HEAD_CHECK_REMOVE) {
            // Example: channelId "chat" creates "notification_channel_no_badge_chat" above and
            // deletes "notification_channel_chat" here.
            String prevChannelId = oldNotificationChannelHeadPrefix + channelId;
            notificationManager.deleteNotificationChannel(prevChannelId);
        }

    }

    /**
     * Must use the same prefix as createChannel; "chat" gives
     * "notification_channel_no_badge_chat".
     */
    public static String getChannelId(String channelId) {
        return "notification_channel_no_badge_" + channelId;
    }

    public PendingIntent getDefaultPendingIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        // Requires the package to declare a launcher activity, since getLaunchIntentForPackage
        // returns null otherwise.
        Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
        intent.setPackage(null);
        intent = intent
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // Request code 0 and no flags mean every call resolves to a PendingIntent for the same
        // launch intent.
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    /**
     * Handles the data map of a received push message. Subclasses override it; the base needs no
     * handling.
     */
    public void onMessageDataReceived(Context context, Map<String, String> data) {
    }

    public int getNotificationIcon(Context context){
        PreferencesDataManager.Initialize(context);
        // Chooses between two status icons depending on whether the theme is the shared all-apps
        // one; preferences are initialized first so the theme check can read them.
        return ThemeDataSourceManager.getInstance(context).isOneAppForAll(context) ? R.drawable.connecteam_status_icon : R.drawable.white_label_status_icon;
    }

    /**
     * Older channel-id prefixes; for each one, createChannel deletes the channel made of that
     * prefix plus the plain id.
     */
    private static final String[] CHANNEL_ID_HEAD_CHECK_REMOVE = new String[]{
            "notification_channel_"
    };

    /**
     * Checks the extras of a tapped notification in order: conversation id, then reminder data
     * notification, then plain data notification. Only the first one present is handled. The
     * results are stored as preferences for later deep linking; no navigation happens here.
     */
    public void handleIntentExtras(Context context, Intent intent){
        if (intent == null || intent.getExtras() == null){
            return;
        }

        Bundle bundle = intent.getExtras();

        // getInt returns 0 when the key is missing, so only an explicit 1 sets the deep-linking
        // flag, and it is set whatever else the bundle holds.
        if (bundle.getInt("notification") == 1){
            PreferencesDataManager.getInstance().setCommonPrefBool("PREF_SHOULD_DO_DEEP_LINKING", true);
        }

        // handle deep linking to chat conversation from notification
        String conversationId = bundle.getString("notification-open-conversationId");
        if (!TextUtils.isEmpty(conversationId)) {
            PreferencesDataManager.getInstance().setCommonPrefString("PREF_SHOULD_DO_DEEP_LINKING_WITH_CONVERSATION_ID", conversationId);
            return;
        }

        // handle deep linking to reminder from notification
        String dataReminderNotificationId = bundle.getString("notification-open-dataReminderNotificationId");
        if (!TextUtils.isEmpty(dataReminderNotificationId)) {
            // The raw reminder JSON is passed on as is; the data notification entry below is
            // removed even when this extra is absent.
            String jsonDataRaw = bundle.getString("reminderData");
            if (jsonDataRaw != null){
                RemindersManager.getInstance().handleReminderDeepLinkData(jsonDataRaw);
            }
            // remove the data notification entry
            DataNotificationsManager.getInstance().removeEntry(context,dataReminderNotificationId);
            return;
        }

        // handle deep linking to dataNotification from notification
        String dataNotificationId = bundle.getString("notification-open-dataNotificationId");
        if (!TextUtils.isEmpty(dataNotificationId)) {
            // A missing or empty deep link stores nothing, but the entry is still removed.
            String deepLink = DataNotificationsManager.getInstance().getDataNotificationDeeplink(dataNotificationId);
            if (!TextUtils.isEmpty(deepLink)) {
                PreferencesDataManager.getInstance().setCommonPrefString("PREF_SHOULD_DO_DEEP_LINKING_WITH_DATA_PAYLOAD", deepLink);
            }
            // remove the data notification entry
            DataNotificationsManager.getInstance().removeEntry(context,dataNotificationId);
        }
    }

    private static JSONObject createEventData() {
        JSONObject data = new JSONObject();
        try {
            // Every event sent to React Native starts with platform "android".
            data.put("platform", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    public static void notifyReactNativeOnPushMessage(Map<String,String> payload){
        JSONObject data = createEventData();

        try {
            JSONObject payloadJson = new JSONObject(payload);
            // The payload is nested as a JSON string, not an object, for example
            // {"platform":"android","data":"{\"k\":\"v\"}"}, so the receiver must parse it twice.
            data.put("data", payloadJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ReactManager.getInstance().sendEvent("receivedPushMessageEvent", data.toString());
    }

    public static void notifyReactNativeOnPushMessage(String title, String body){
        JSONObject data = createEventData();

        try {
            // JSONObject.put with a null value removes the key, so a null title or body is left
            // out of the event.
            data.put("title", title);
            data.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ReactManager.getInstance().sendEvent("receivedPushMessageEvent", data.toString());
    }

}
