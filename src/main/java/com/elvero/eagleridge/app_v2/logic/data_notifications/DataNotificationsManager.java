/*
 * Keeps a persisted list of data notification entries and shows each entry as its own system
 * notification, tagged with the entry id and using the shared numeric id 10259. Initialize builds
 * the singleton, creates the normal and utility channels and loads saved entries. addNotification
 * appends an entry, saves the list and reposts up to the newest five entries, and each entry is
 * dispatched by its type name to a builder for that type. Removing an entry cancels its tagged
 * notification and rewrites the stored list. getDataNotificationDeeplink picks the part of an
 * entry's payload that an opened notification should deliver.
 */
package com.elvero.eagleridge.app_v2.logic.data_notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.activities.SplashActivity;
import com.elvero.eagleridge.app_v2.logic.BaseNotificationsManager;
import com.elvero.eagleridge.app_v2.logic.local_reminders.ReminderBroadcastReceiver;
import com.elvero.eagleridge.app_v2.logic.local_reminders.ReminderData;
import com.elvero.eagleridge.base.managers.DataNotificationsDataManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Goal:
 * - Using an ID for each data notification
 * - managing my own "list" of data notifications
 * - refreshing notification with data per list
 */

public class DataNotificationsManager extends BaseNotificationsManager
{
    /* * * * * * *  * * * * * * * * * * * * * *
     * CTOR & S.TON
     * * * * * * *  * * * * * * * * * * * * * */

    private static volatile DataNotificationsManager instance = null;
    /**
     * Returns null until Initialize has finished, so Initialize must be called first.
     */
    public static DataNotificationsManager getInstance() {
        return instance;
    }

    private DataNotificationsManager() {
        super();
    }

    /**
     * Double-checked locking: the unsynchronized check avoids the lock after setup, and the inner
     * check keeps racing threads from building two managers.
     */
    public static void Initialize(Context context) {
        if (instance != null) {
            return;
        }
        synchronized (DataNotificationsManager.class) {
            if (instance == null) {
                // Published only after mainInit, so no other thread sees it half set up.
                DataNotificationsManager manager = new DataNotificationsManager();
                manager.mainInit(context);
                instance = manager;
            }
        }
    }

    /* * * * * * *  * * * * * * * * * * * * * *
     * INIT & DOWN
     * * * * * * *  * * * * * * * * * * * * * */

    private String channelId;
    /**
     * Channel keys passed to createChannel and getChannelId; notifications whose payload sets
     * isSilent use the utility key instead of the normal one.
     */
    private String channelUtilId;

    /**
     * Runs after the constructor, so the data field already holds an empty list. A null result
     * from readEntries keeps that empty list, which means data is not null after init.
     */
    private void mainInit(Context context)
    {
        channelId = "data_";
        channelUtilId = "datautil_";

        createChannel(context, context.getString(R.string.notification_channel_data), channelId, true);
        createChannel(context, context.getString(R.string.notification_channel_data_utility), channelUtilId, false, true);

        // data
        DataNotificationsDataManager.Initialize(context);
        // The data manager is initialized just before this read because getInstance on it is
        // called right away.
        ArrayList<DataNotificationEntry> savedData = DataNotificationsDataManager.getInstance().readEntries(context);
        if (savedData != null) {
            data = savedData;
        }

        Log.d("DataNotificationsMgr", "init: " + data.size());
    }

    /* * * * * * *  * * * * * * * * * * * * * *
     * MEMBERS
     * * * * * * *  * * * * * * * * * * * * * */

    private ArrayList<DataNotificationEntry> data = new ArrayList<>();

    /* * * * * * *  * * * * * * * * * * * * * *
     * PUBLIC REMOVE STUFF
     * * * * * * *  * * * * * * * * * * * * * */

    public synchronized void removeAllNotificationsAndEntries(Context context) {
        // Nothing is done when the list is empty, so no notifications are cancelled in that case.
        if (data == null || data.isEmpty()) {
            return;
        }

        Log.d("DataNotificationsMgr", "removeAllNotificationsAndEntries: " + data.size());

        // hide all local notification data entries
        for (DataNotificationEntry de : new ArrayList<>(data)) {
            // The loop walks a copy because hideNotification calls removeEntry, which removes
            // entries from data; looping over data itself would change it during the loop. Each
            // removal also saves the list, so n entries mean n saves.
            hideNotification(context, de.dataNotificationId);
        }
    }

    /**
     * Cancels the notification by tag and id, then drops the entry. The removal happens inside the
     * log call's argument, so deleting that Log line would leave the entry in the list. An empty
     * or null id returns early with nothing changed.
     */
    synchronized void hideNotification(Context context, String dataNotificationId) {
        if (TextUtils.isEmpty(dataNotificationId)) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return; // shouldn't happen
        }

        // The tag must be the entry id and the id must be 10259, matching the notify calls, or the
        // wrong notification, or none, is cancelled.
        notificationManager.cancel(dataNotificationId, 10259); // hiding
        Log.d("DataNotificationsMgr", "hideNotification: " + dataNotificationId + " - " + removeEntry(context, dataNotificationId));
    }

    /**
     * Collects every entry with a matching id first and then removes them together, so duplicate
     * ids are all dropped in one pass. The list is saved only when something was removed. With a
     * non-empty list, a null id makes equals throw.
     */
    public synchronized boolean removeEntry(Context context, String dataNotificationId) {
        if (data == null || data.isEmpty()) {
            return false; // shouldn't happen, however
        }

        // find the relevant entry
        ArrayList<DataNotificationEntry> entriesToBeRemoved = new ArrayList<>();
        for (DataNotificationEntry de : data) {
            if (dataNotificationId.equals(de.dataNotificationId)) {
                entriesToBeRemoved.add(de);
            }
        }

        if (!entriesToBeRemoved.isEmpty()) {
            Log.d("DataNotificationsMgr", "removeEntry: " + dataNotificationId);
            data.removeAll(entriesToBeRemoved);
            DataNotificationsDataManager.getInstance().saveEntries(context, data);
            return true;
        }

        return false; // not found
    }

    /* * * * * * *  * * * * * * * * * * * * * *
     * PUBLIC DATA NOTIFICATIONS METHODS
     * * * * * * *  * * * * * * * * * * * * * */

    public synchronized void addNotification(Context context, DataNotificationEntry dataEntry) {
        // Duplicate ids are not checked. Saving comes before refreshNotification, so the stored
        // list already holds the new entry when notifications are reposted.
        data.add(dataEntry);
        DataNotificationsDataManager.getInstance().saveEntries(context, data);
        refreshNotification(context);
    }

    /**
     * True only when "messages" holds text that parses as a JSON array whose first element is an
     * object with type "new_badge". For example, {"messages":"[{\"type\":\"new_badge\"}]"} gives
     * true, and a first element with type "chat" gives false. Malformed array text, or a first
     * element that is not an object, throws JSONException to the caller.
     */
    public boolean isNewContentDataNotificationEntry(JSONObject json) throws JSONException {
        // new content
        String messagesStr = json.optString("messages");
        if (TextUtils.isEmpty(messagesStr)) {
            return false;
        }

        JSONArray messageArray = new JSONArray(messagesStr);
        if (messageArray.length() <= 0) { // should never happen
            return false;
        }

        String type = messageArray.getJSONObject(0).optString("type");
        if (TextUtils.isEmpty(type)) {
            return false;
        }

        if (!"new_badge".equals(type)) {
            return false;
        }

        return true;
    }

    /* * * * * * *  * * * * * * * * * * * * * *
     * UTILS
     * * * * * * *  * * * * * * * * * * * * * */

    private synchronized void refreshNotification(Context context)
    {
        // Reposts notifications from the current list. Each entry is notified again under its own
        // tag, so existing ones are replaced rather than duplicated.
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return; // shouldn't happen
        }

        if (data == null || data.isEmpty()) {
            // With an empty list this cancels only the notification posted with no tag under id
            // 10259; tagged entry notifications are not touched here.
            notificationManager.cancel(10259); // hide
            return;
        }

        ArrayList<String> bigText = new ArrayList<>();

        // only one entry
        boolean autoCancel = (data.size() == 1);
        // at most the last 5 entries are shown
        if (data.size() > 5) {
            // With more than five entries only the newest five are reposted. For 7 entries, i runs
            // from 0 to 4 and picks indices 2 to 6.
            for (int i = 0; i < 5; i++) {
                DataNotificationEntry de = data.get(data.size() - 5 + i);
                processGenericEntry(context, de, notificationManager, bigText, false);
            }
        }
        else {
            for (DataNotificationEntry de : data) {
                processGenericEntry(context, de, notificationManager, bigText, autoCancel);
            }
        }
    }

    /**
     * The action includes the entry id, so the system keeps a separate broadcast PendingIntent for
     * each entry even though the request code is always 0. The receiver reads the id from the
     * extra when the user dismisses the notification.
     */
    private PendingIntent createDeletePendingIntent(Context context, String dataNotificationId) {
        Intent deleteIntent = new Intent(context, DataNotificationDismissalReceiver.class);
        deleteIntent.setAction("com.ct.action.delete.notification" + dataNotificationId);
        deleteIntent.putExtra("notification-delete-dataId", dataNotificationId);
        return PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * The stored type string is compared with the enum names exactly. A type that matches none,
     * such as a misspelled name, posts nothing and adds nothing to bigText.
     */
    private void processGenericEntry(Context context, DataNotificationEntry de, NotificationManager notificationManager, ArrayList<String> bigText, boolean autoCancel) {

        if (DataNotificationEntry.DataNotificationType.AutoFence.name().equals(de.dataNotificationType)) {
            processAutoFenceEntry(context, de, notificationManager, bigText, autoCancel);
        }
        if (DataNotificationEntry.DataNotificationType.ReminderFence.name().equals(de.dataNotificationType)) {
            processReminderFenceEntry(context, de, notificationManager, bigText, autoCancel);
        }
        if (DataNotificationEntry.DataNotificationType.TimeClockReminder.name().equals(de.dataNotificationType)) {
            processTimeClockReminderEntry(context, de, notificationManager, bigText, autoCancel);
        }
        if (DataNotificationEntry.DataNotificationType.Data.name().equals(de.dataNotificationType)) {
            processDataEntry(context, de, notificationManager, bigText, autoCancel);
        }
        if (DataNotificationEntry.DataNotificationType.None.name().equals(de.dataNotificationType)) {
            processSimpleEntry(context, de, notificationManager, bigText, autoCancel);
        }
    }

    /**
     * Payload is flat JSON with text, an optional title and an optional isSilent flag. A missing
     * text skips the entry. An empty title leaves the notification without a content title.
     * Tapping opens the default intent.
     */
    private void processSimpleEntry(Context context, DataNotificationEntry de, NotificationManager notificationManager, ArrayList<String> bigText, boolean autoCancel)
    {
        try {
            // { title, text, isSilent }
            JSONObject json = new JSONObject(de.payload);

            String text = json.optString("text");

            if (TextUtils.isEmpty(text)) {
                Log.d("DataNotificationsMgr", "processSimpleEntry: no text? " + de.payload);
                return;
            }

            String title = json.optString("title");
            if (TextUtils.isEmpty(title)) {
                title = "";
            }

            boolean isSilent = json.optBoolean("isSilent", false);
            String dataChannelId = getChannelId(isSilent ? channelUtilId : channelId);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, dataChannelId);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
            bigTextStyle.bigText(text);

            builder.setStyle(bigTextStyle);
            builder.setSmallIcon(getNotificationIcon(context));
            builder.setContentText(text);
            builder.setContentIntent(getDefaultPendingIntent(context));
            builder.setDeleteIntent(createDeletePendingIntent(context, de.dataNotificationId));
            builder.setWhen(de.timestamp);
            builder.setAutoCancel(true);

            if (!TextUtils.isEmpty(title)) {
                builder.setContentTitle(title);
            }

            notificationManager.notify(de.dataNotificationId, 10259, builder.build());
            bigText.add(title + "\t" + text);
        }
        catch (Throwable e) {
            // Any error is logged and swallowed, so one bad payload does not stop the remaining
            // entries from being posted.
            Log.e("DataNotificationsMgr", "processSimpleEntry: " + de.payload, e);
        }
    }

    /**
     * The payload's "message" field is itself JSON text that is parsed a second time. For example,
     * {"message":"{\"text\":\"Hi\",\"isSilent\":true}"} posts "Hi" on the utility channel. The
     * opened activity receives the whole outer payload.
     */
    private void processDataEntry(Context context, DataNotificationEntry de, NotificationManager notificationManager, ArrayList<String> bigText, boolean autoCancel)
    {
        try {
            // { message { title, text, isSilent }

            JSONObject jsonMessage = new JSONObject(de.payload);
            String messageText = jsonMessage.optString("message");

            if (TextUtils.isEmpty(messageText)) {
                Log.d("DataNotificationsMgr", "processDataEntry: no message? " + de.payload);
                return;
            }

            // A "message" value that is not a JSON object ends up in the catch below, and the
            // entry is skipped.
            JSONObject json = new JSONObject(messageText);

            String text = json.optString("text");

            if (TextUtils.isEmpty(text)) {
                Log.d("DataNotificationsMgr", "processDataEntry: no text? " + de.payload);
                return;
            }

            String title = json.optString("title");
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
            boolean isSilent = json.optBoolean("isSilent", false);

            Intent openIntent = new Intent(context, SplashActivity.class);
            // The action holds the entry id, so each entry gets its own activity PendingIntent.
            // Without it, FLAG_UPDATE_CURRENT would let a later entry overwrite the extras of an
            // earlier one that shares request code 0.
            openIntent.setAction(context.getPackageName() + ".data/" + de.dataNotificationId);
            openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openIntent.putExtra("notification", 1);
            openIntent.putExtra("notification-open-dataNotificationId", de.dataNotificationId);
            openIntent.putExtra("notification-payload", de.payload);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            String dataChannelId = getChannelId(isSilent ? channelUtilId : channelId);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, dataChannelId);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
            bigTextStyle.bigText(text);

            builder.setStyle(bigTextStyle);
            builder.setSmallIcon(getNotificationIcon(context));
            builder.setContentText(text);
            builder.setContentIntent(pendingIntent);
            builder.setDeleteIntent(createDeletePendingIntent(context, de.dataNotificationId));
            builder.setWhen(de.timestamp);
            builder.setAutoCancel(true);

            if (!TextUtils.isEmpty(title)) {
                builder.setContentTitle(title);
            }

            notificationManager.notify(de.dataNotificationId, 10259, builder.build());
            bigText.add(title + "\t" + text);
        }
        catch (Throwable e) {
            Log.e("DataNotificationsMgr", "processDataEntry: " + de.payload, e);
        }
    }

    /**
     * The payload is parsed into ReminderData, which supplies the title and body. The opened
     * activity gets the raw payload as "reminderData" and a deep link built from the same JSON as
     * "notification-payload". This type always uses the normal channel.
     */
    private void processTimeClockReminderEntry(Context context, DataNotificationEntry de, NotificationManager notificationManager, ArrayList<String> bigText, boolean autoCancel)
    {
        try {
            Intent callbackIntent = new Intent(context, SplashActivity.class);
            callbackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            JSONObject deeplinkJson = new JSONObject(de.payload);
            // reminder data also has all of the info that we need
            ReminderData data = new ReminderData(deeplinkJson);

            callbackIntent.setAction(context.getPackageName() + ".tcReminder/" + de.dataNotificationId); /* Any unique string */
            callbackIntent.putExtra("notification", 1);
            callbackIntent.putExtra("notification-open-dataReminderNotificationId", de.dataNotificationId);
            callbackIntent.putExtra("reminderData", de.payload);
            callbackIntent.putExtra("notification-payload", ReminderBroadcastReceiver.createDeepLinkFromData(deeplinkJson));

            PendingIntent pendingCallback = PendingIntent.getActivity(context, 0, callbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId(channelId));

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
            bigTextStyle.bigText(data.getBody(context));

            builder.setStyle(bigTextStyle);
            builder.setSmallIcon(getNotificationIcon(context));
            builder.setContentTitle(data.getTitle(context));
            builder.setContentText(data.getBody(context));
            builder.setAutoCancel(true);
            builder.setContentIntent(pendingCallback);
            builder.setDeleteIntent(createDeletePendingIntent(context, de.dataNotificationId));
            builder.setWhen(de.timestamp);

            notificationManager.notify(de.dataNotificationId, 10259, builder.build());
            bigText.add(data.getTitle(context) + "\t" + data.getBody(context));
        }
        catch (Throwable e) {
            Log.e("DataNotificationsMgr", "processTimeClockReminderEntry: " + de.payload, e);
        }
    }

    /**
     * The payload is { title, text, fence }. Only the fence object is handed to the opened
     * activity, or the whole payload when it has none.
     */
    private void processReminderFenceEntry(Context context, DataNotificationEntry de, NotificationManager notificationManager, ArrayList<String> bigText, boolean autoCancel)
    {
        try {
            JSONObject reminderJson = new JSONObject(de.payload);
            Intent reminderIntent = new Intent(context, SplashActivity.class);
            reminderIntent.setAction(context.getPackageName() + ".reminderFence/" + de.dataNotificationId); /* Any unique string */
            reminderIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            reminderIntent.putExtra("notification", 1);
            reminderIntent.putExtra("notification-open-dataNotificationId", de.dataNotificationId);
            JSONObject fence = reminderJson.optJSONObject("fence");
            reminderIntent.putExtra("notification-payload", fence != null ? fence.toString() : de.payload);
            // As with the other open intents, the entry id in the action keeps each reminder's
            // PendingIntent separate under FLAG_UPDATE_CURRENT.
            PendingIntent reminderPendingIntent = PendingIntent.getActivity(context, 0, reminderIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId(channelId));
            builder.setSmallIcon(getNotificationIcon(context));

            builder.setContentTitle(reminderJson.optString("title"));
            builder.setContentText(reminderJson.optString("text"));
            builder.setContentIntent(reminderPendingIntent);
            builder.setDeleteIntent(createDeletePendingIntent(context, de.dataNotificationId));
            builder.setWhen(de.timestamp);
            builder.setAutoCancel(true);

            notificationManager.notify(de.dataNotificationId, 10259, builder.build());
            bigText.add(reminderJson.optString("title") + "\t" + reminderJson.optString("text"));
        }
        catch (Throwable e) {
            Log.e("DataNotificationsMgr", "processReminderFenceEntry: " + de.payload, e);
        }
    }

    /**
     * Payload gives "title" and "text"; missing keys become empty strings through optString.
     * Tapping opens the default intent rather than an entry-specific one.
     */
    private void processAutoFenceEntry(Context context, DataNotificationEntry de, NotificationManager notificationManager, ArrayList<String> bigText, boolean autoCancel)
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId(channelId));

        try {
            JSONObject autofenceAdditionalData = new JSONObject(de.payload);
            builder.setSmallIcon(getNotificationIcon(context));

            builder.setContentTitle(autofenceAdditionalData.optString("title"));
            builder.setContentText(autofenceAdditionalData.optString("text"));
            builder.setContentIntent(getDefaultPendingIntent(context));
            builder.setDeleteIntent(createDeletePendingIntent(context, de.dataNotificationId));

            builder.setWhen(de.timestamp);
            builder.setAutoCancel(true);

            notificationManager.notify(de.dataNotificationId, 10259, builder.build());
            bigText.add(autofenceAdditionalData.optString("title") + "\t" + autofenceAdditionalData.optString("text"));
        }

        catch (JSONException e) {
            Log.e("DataNotificationsMgr", "processAutoFenceEntry: " + de.payload, e);
        }
    }

    /* * * * * * *  * * * * * * * * * * * * * *
     * MORE UTILS
     * * * * * * *  * * * * * * * * * * * * * */

    public String getDataNotificationDeeplink(String dataNotificationId)
    {
        // Uses the first entry with a matching id. Fence types return their "fence" object as JSON
        // text, and other types, or a fence type without a "fence" object, return the raw payload.
        // Returns null when the list is empty or no id matches.
        if (data == null || data.isEmpty()) {
            return null; // shouldn't happen, however
        }

        for (DataNotificationEntry de : data) {
            // A null id throws here once the list is non-empty.
            if (!dataNotificationId.equals(de.dataNotificationId)) {
                continue;
            }

            if (DataNotificationEntry.DataNotificationType.AutoFence.name().equals(de.dataNotificationType) ||
                    DataNotificationEntry.DataNotificationType.ReminderFence.name().equals(de.dataNotificationType))
            {
                // fence Obj
                try {
                    JSONObject json = new JSONObject(de.payload);
                    JSONObject fence = json.optJSONObject("fence");
                    if (fence != null) {
                        return fence.toString();
                    }
                }
                catch (JSONException e) {
                    // A fence payload that fails to parse is logged, and the code then falls
                    // through to return the raw payload.
                    Log.e("DataNotificationsMgr", "getDataNotificationDeeplink: " + de.payload, e);
                }
            }

            // payload as is
            return de.payload;
        }

        return null; // not found
    }
}
