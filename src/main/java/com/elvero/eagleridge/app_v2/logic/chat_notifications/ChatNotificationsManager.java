/*
 * Keeps the app's chat notifications as one list of entries per conversation, persisted through
 * ChatNotificationsDataManager after each change and reloaded in init. Push data enters at
 * onMessageDataReceived and is parsed into an entry. The entry is appended to its conversation,
 * with duplicate message ids dropped, and refreshNotification then re-posts a MessagingStyle
 * notification for every conversation, tagged with the conversation id under the fixed id 10257.
 * Sender Person objects are cached in personHashMap. A missing icon starts
 * ChatNotificationIconFetcherAsyncTask, whose result returns through updatePersonIcon and forces a
 * cancel-and-repost. Initialize must run before getInstance returns anything but null.
 */
package com.elvero.eagleridge.app_v2.logic.chat_notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.graphics.drawable.IconCompat;

import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.activities.SplashActivity;
import com.elvero.eagleridge.app_v2.logic.BaseNotificationsManager;
import com.elvero.eagleridge.base.managers.ChatNotificationsDataManager;
import com.elvero.eagleridge.base.managers.UserDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatNotificationsManager extends BaseNotificationsManager {

    /**
     * volatile lets the unlocked check in Initialize see an instance published by another thread.
     */
    private static volatile ChatNotificationsManager instance = null;

    /**
     * The first check skips locking once the instance exists. The second check, inside the lock,
     * stops two racing threads from both creating one.
     */
    public static void Initialize(Context ctx) {
        if (instance != null) {
            return;
        }
        synchronized (ChatNotificationsManager.class) {
            if (instance == null) {
                instance = new ChatNotificationsManager();
                instance.init(ctx);
            }
        }
    }

    /**
     * Returns null until Initialize has run.
     */
    public static ChatNotificationsManager getInstance() {
        return instance;
    }

    /**
     * Guards personHashMap in getOrCreatePerson and updatePersonIcon. This is a different lock
     * from the instance lock taken by the synchronized methods.
     */
    private final static Object objSync = new Object();
    /**
     * The outer list has one inner list per conversation, with messages in arrival order. The
     * first entry of each inner list decides that conversation's id, title, group status,
     * anonymity and channel.
     */
    private ArrayList<ArrayList<ChatMessageNotificationEntry>> data = new ArrayList<>();
    private String channelId;
    private String channelUtilId;


    private ChatNotificationsManager() {
    }

    /**
     * Two channels are created: "chat_" for alerting notifications and "chatutil_" for silent
     * ones. Stored conversations replace the empty list only when readEntries returns non-null.
     */
    private void init(Context ctx) {
        this.channelId = "chat_";
        this.createChannel(ctx, ctx.getString(R.string.notification_channel_chat), channelId, true);

        this.channelUtilId = "chatutil_";
        this.createChannel(ctx, ctx.getString(R.string.notification_channel_chat_silent), channelUtilId, false, true);

        ChatNotificationsDataManager.Initialize(ctx);

        ArrayList<ArrayList<ChatMessageNotificationEntry>> storedData = ChatNotificationsDataManager.getInstance().readEntries(ctx);
        if (storedData != null) {
            data = storedData;
        }
        Log.d("ChatNotificationsMgr", "init: "+data.size());
    }

    /**
     * Loops over a copy because hideChatNotifications removes conversations from data. Each
     * non-empty conversation is hidden by its first entry's chatId.
     */
    public synchronized void removeAllNotificationsAndEntries(Context ctx) {
        if (data == null || data.isEmpty()) {
            return;
        }
        Log.d("ChatNotificationsMgr", "removeAllNotificationsAndEntries: "+data.size());
        ArrayList<ArrayList<ChatMessageNotificationEntry>> tmp = new ArrayList<>(data);

        for (ArrayList<ChatMessageNotificationEntry> item : tmp) {
            if (item == null || item.isEmpty()) {
                continue;
            }
            hideChatNotifications(ctx, item.get(0).chatId);
        }
    }

    /**
     * A null conversationId is kept as a null value, since HashMap accepts it.
     */
    public HashMap<String, String> getConversationDeeplink(@Nullable String conversationId) {
        HashMap<String, String> result = new HashMap<>();

        result.put("lpid", "chat");
        result.put("type", "chat");
        result.put("conversationId", conversationId);

        return result;
    }

    public synchronized void hideChatNotifications(@NonNull Context ctx, @Nullable String conversationId) {
        Log.d("ChatNotificationsMgr", "hideChatNotifications: "+conversationId);

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }

        // Uses the same tag and id pair as notify in processChatEntry. The notification is
        // cancelled even when no entries are stored.
        nm.cancel(conversationId, 10257);
        if (data == null || data.isEmpty()) {
            return;
        }

        ArrayList<ArrayList<ChatMessageNotificationEntry>> itemsToRemove = new ArrayList<>();

        for (ArrayList<ChatMessageNotificationEntry> item : data) {
            if (item == null || item.isEmpty()) {
                continue;
            }

            String chatId = item.get(0).chatId;
            // Matching ignores letter case, the same as the grouping in
            // addNewChatNotificationEntry. A null conversationId matches no conversation.
            if (chatId != null && chatId.equalsIgnoreCase(conversationId)) {
                itemsToRemove.add(item);
            }
        }

        if (!itemsToRemove.isEmpty()) {
            data.removeAll(itemsToRemove);
            // The list is persisted only when a conversation was actually removed.
            ChatNotificationsDataManager.getInstance().saveEntries(ctx, data);
        }
    }

    /**
     * The parameter data shadows the conversation list field, so inside this method data means the
     * push map. Only the "pushPayload" key is read. Malformed JSON is logged and dropped, and
     * payloads that fromJSONObject rejects are ignored without a log.
     */
    public void onMessageDataReceived(Context ctx, Map<String, String> data) {

        if (data.containsKey("pushPayload")) {
            try {
                JSONObject payload = new JSONObject(data.get("pushPayload"));

                ChatMessageNotificationEntry entry = ChatMessageNotificationEntry.fromJSONObject(payload);
                if (entry != null) {
                    this.addNewChatNotificationEntry(ctx, entry);
                }

            } catch (JSONException je) {
                Log.e("ChatNotificationsMgr", "onMessageDataReceived: "+data.toString(), je);
            }
        }

    }

    /**
     * Messages without an id are dropped. For example, if conversation c1 holds m1 and m2, a
     * repeated m2 is ignored. A new m3 is appended and c1 becomes the alerting conversation, while
     * an unknown chatId starts a new list at the end. The duplicate check scans only the matching
     * conversation, from its newest entry back.
     */
    private synchronized void addNewChatNotificationEntry(Context ctx, ChatMessageNotificationEntry entry) {
        if (TextUtils.isEmpty(entry.messageId)) {
            Log.d("ChatNotificationsMgr", "addNewChatNotificationEntry: empty messageId for entry:"+entry.content);
            return;
        }
        boolean entryAdded = false;

        if (!data.isEmpty()) {
            for (ArrayList<ChatMessageNotificationEntry> item : data) {
                if (!item.isEmpty()) {
                    String chatIdExisting = item.get(0).chatId;
                    if (chatIdExisting != null && chatIdExisting.equalsIgnoreCase(entry.chatId)) {
                        boolean duplicated = false;
                        for (int i = item.size()-1; i >= 0; i--) {
                            ChatMessageNotificationEntry existing = item.get(i);
                            if (entry.messageId.equals(existing.messageId)) {
                                duplicated = true;
                                break;
                            }
                        }
                        if (duplicated) {
                            Log.d("ChatNotificationsMgr", "addNewChatNotificationEntry: duplicated messageId for entry:" + entry.content);
                            return;
                        }
                        item.add(entry);
                        // Stored by reference; processChatEntry compares the list identity to
                        // decide which notification may alert.
                        alertingConversation = item;
                        entryAdded = true;
                        break;
                    }
                }
            }
        }

        if (!entryAdded) {
            ArrayList<ChatMessageNotificationEntry> newChatItem = new ArrayList<>();
            newChatItem.add(entry);
            data.add(newChatItem);
            alertingConversation = newChatItem;
        }

        // The entry is saved before refreshing, so it stays persisted even when
        // refreshNotification returns early.
        ChatNotificationsDataManager.getInstance().saveEntries(ctx, data);
        this.refreshNotification(ctx, false);
    }

    /**
     * The conversation that got the newest message. When every conversation is reposted, only its
     * notification alerts again.
     */
    private ArrayList<ChatMessageNotificationEntry> alertingConversation;

    /**
     * With no conversations it cancels id 10257 without a tag. It needs a non-blank user full name
     * to build the self Person for MessagingStyle; without one nothing is posted, though the
     * entries stay stored.
     */
    private synchronized void refreshNotification(Context ctx, boolean cancelExisting) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }

        if (data == null || data.isEmpty()) {
            nm.cancel(10257);
            return;
        }

        final String currentUserName = UserDataManager.getInstance().getUserFullName();
        if (TextUtils.isEmpty(currentUserName) || TextUtils.isEmpty(currentUserName.trim())) {
            Log.d("ChatNotificationsMgr", "refreshNotification: currentUserName is empty");
            return;
        }

        Person.Builder builder = new Person.Builder();
        builder.setName(currentUserName);
        Person currentUser = builder.build();

        for (ArrayList<ChatMessageNotificationEntry> item : data) {
            processChatEntry(ctx, item, nm, this.personHashMap, currentUser, cancelExisting);
        }
    }

    /**
     * Shared by all conversations and keyed by userId, including ids derived from name hashes.
     */
    private HashMap<String, Person> personHashMap = new HashMap<>();
    /**
     * Built on first use and then reused for every anonymous message.
     */
    private Person personAnonymous = null;

    private void processChatEntry(Context ctx, ArrayList<ChatMessageNotificationEntry> item, NotificationManager nm, HashMap<String, Person> personHashMap, Person currentUser, boolean cancelExisting) {

        if (item == null || item.isEmpty()) {
            return;
        }

        ChatMessageNotificationEntry firstEntry = item.get(0);


        NotificationCompat.MessagingStyle messagingStyle = new NotificationCompat.MessagingStyle(currentUser);
        // Anonymity is decided by the first entry. In anonymous chats every message goes to one
        // nameless person with a fixed key and a fixed icon, so no icon fetches start.
        if (!firstEntry.isAnonymous) {
            for (ChatMessageNotificationEntry e : item) {
                Person p = this.getOrCreatePerson(ctx, e, personHashMap);
                if (p != null) {
                    messagingStyle.addMessage(new NotificationCompat.MessagingStyle.Message(e.content, e.timestamp, p));
                }
            }
        } else {
            if (this.personAnonymous == null) {
                Person.Builder builder = new Person.Builder();
                builder.setName("");
                builder.setIcon(IconCompat.createWithResource(ctx, R.drawable.baseline_volume_up_black_18));
                builder.setKey("ANON_USER_ID");
                this.personAnonymous = builder.build();
            }
            for (ChatMessageNotificationEntry e : item) {
                messagingStyle.addMessage(new NotificationCompat.MessagingStyle.Message(e.content, e.timestamp, this.personAnonymous));
            }
        }

        // Only team and channel chats get a conversation title.
        if (firstEntry.isGroupChat()) {
            messagingStyle.setConversationTitle(firstEntry.chatTitle);
        }

        messagingStyle.setGroupConversation(firstEntry.isGroupChat());

        Intent intent = new Intent(ctx, SplashActivity.class);
        // Putting the chatId in the action keeps each conversation's PendingIntent distinct.
        // Intent equality compares the action but not the extras, and the request code is always
        // 0.
        intent.setAction("notification-open-conversationId" + firstEntry.chatId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notification", 1);
        intent.putExtra("notification-open-conversationId", firstEntry.chatId);

        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Intent dismissalIntent = new Intent(ctx, ChatNotificationDismissalReceiver.class);
        dismissalIntent.setAction("com.ct.action.delete.notification" + firstEntry.chatId);
        dismissalIntent.putExtra("notification-delete-conversationId", firstEntry.chatId);

        PendingIntent pendingIntentDismissal = PendingIntent.getBroadcast(ctx, 0, dismissalIntent, PendingIntent.FLAG_ONE_SHOT);

        // The first entry's isSilent flag chooses the silent channel over the alerting one for the
        // whole conversation.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx, BaseNotificationsManager.getChannelId(firstEntry.isSilent ? this.channelUtilId : this.channelId));

        notificationBuilder.setStyle(messagingStyle);
        notificationBuilder.setContentTitle(firstEntry.chatTitle);
        notificationBuilder.setContentText(firstEntry.content);

        notificationBuilder.setSmallIcon(this.getNotificationIcon(ctx));
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher));

        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setDeleteIntent(pendingIntentDismissal);

        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationBuilder.setOnlyAlertOnce(item != this.alertingConversation);

        notificationBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        notificationBuilder.setWhen(firstEntry.timestamp);
        notificationBuilder.setShowWhen(true);


        // For example, a group chat with 3 entries shows the subtext format filled with 3. A
        // single message shows no subtext.
        if (firstEntry.isGroupChat() && item.size() > 1) {
            notificationBuilder.setSubText(String.format(ctx.getString(R.string.chat_notification_subtext), item.size()));
        }

        // True only on refreshes from updatePersonIcon; the old notification is cancelled before
        // the new one is posted.
        if (cancelExisting) {
            nm.cancel(firstEntry.chatId, 10257);
        }
        // Posting errors are logged so one failing conversation does not stop the loop in
        // refreshNotification.
        try {
            nm.notify(firstEntry.chatId, 10257, notificationBuilder.build());
        } catch (Throwable t) {
            Log.e("ChatNotificationsMgr", "processChatEntry: "+firstEntry.chatId, t);
        }
    }

    /**
     * On a cache miss it builds the person with the stored bitmap if there is one, caches it, and
     * asks for a fetch when a profile URL is known. A cached person without an icon asks again,
     * and submitTask ignores ids already being fetched. The task starts outside the lock.
     */
    private Person getOrCreatePerson(Context ctx, ChatMessageNotificationEntry e, HashMap<String, Person> personHashMap) {
        Person p;
        boolean needToFetchIcon = false;

        synchronized (objSync) {
            p = personHashMap.get(e.userId);

            if (p == null) {
                Bitmap icon = ChatNotificationIconFetcherAsyncTask.readLocalBitmap(ctx, e.userId);

                if (icon != null) {
                    Person.Builder builder = new Person.Builder();
                    builder.setName(e.userName);
                    builder.setKey(e.userId);
                    builder.setIcon(IconCompat.createWithBitmap(icon));
                    p = builder.build();
                } else {
                    Person.Builder builder = new Person.Builder();
                    builder.setName(e.userName);
                    builder.setKey(e.userId);
                    p = builder.build();
                }
                personHashMap.put(e.userId, p);
                if (e.userProfileUrl != null) {
                    needToFetchIcon = true;
                }
            } else if (p.getIcon() == null) {
                if (e.userProfileUrl != null) {
                    needToFetchIcon = true;
                }
            }
        }

        if (needToFetchIcon) {
            buildFetchIconTask(ctx, e);
        }
        return p;
    }

    private void buildFetchIconTask(Context ctx, ChatMessageNotificationEntry e) {

        // Both the id and the URL must be non-empty; a URL that is empty but not null stops here.
        if (!TextUtils.isEmpty(e.userId) && !TextUtils.isEmpty(e.userProfileUrl)) {
            Log.d("ChatNotificationsMgr", "buildFetchIconTask: "+e.userId+"/"+e.userProfileUrl);
            ChatNotificationIconFetcherAsyncTask.submitTask(ctx, e.userId, e.userProfileUrl);
        }
    }

    /**
     * Called from onPostExecute on the main thread. Only persons already in the cache are
     * replaced, keeping their name and key. The refresh then cancels and re-posts every
     * conversation so the new icon shows.
     */
    void updatePersonIcon(Context ctx, String userId, Bitmap icon) {
        if (icon == null) {
            return;
        }

        boolean updated = false;

        synchronized (objSync) {
            Person p = personHashMap.get(userId);
            if (p != null) {
                Person.Builder builder = new Person.Builder();
                builder.setName(p.getName());
                builder.setKey(p.getKey());
                builder.setIcon(IconCompat.createWithBitmap(icon));
                Person updatedPerson = builder.build();
                personHashMap.put(userId, updatedPerson);
                updated = true;
            }
        }

        if (updated) {
            Log.d("ChatNotificationsMgr", "updatePersonIcon: "+userId);

            refreshNotification(ctx, true);
        }
    }
}
