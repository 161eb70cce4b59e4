/*
 * Holds one incoming chat message parsed from a push JSON payload that has three nested objects:
 * chatMessage, chatInfo and user. The message text, id and time come from chatMessage, the
 * conversation's type, title and flags from chatInfo, and the sender from user. It implements
 * Serializable, so lists of entries can be written with Java serialization.
 */
package com.elvero.eagleridge.app_v2.logic.chat_notifications;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ChatMessageNotificationEntry implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized entries readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -5779355318429100631L;

    public String content;
    public String messageId;
    public long timestamp;

    public String chatType;
    public String chatTitle;
    public String chatId;
    public boolean isAnonymous;
    public boolean isSilent;

    public String userName;
    public String userId;
    public String userProfileUrl;

    /**
     * Only the types "team" and "channel" count as group chats, in any letter case. Every other
     * value, including the empty string left by a missing key, counts as a one-to-one chat.
     */
    public boolean isGroupChat() {
        return "team".equalsIgnoreCase(chatType) || "channel".equalsIgnoreCase(chatType);
    }

    /**
     * Returns null when the payload is null, when any of the three nested objects is missing, or
     * when there is neither a user id nor a user name. optString yields "" for missing keys, so
     * the string fields end up empty rather than null. userProfileUrl is the one field that stays
     * null when there is no profile object.
     */
    public static ChatMessageNotificationEntry fromJSONObject(JSONObject payload) {
        if (payload != null) {
            ChatMessageNotificationEntry entry = new ChatMessageNotificationEntry();
            JSONObject chatMessage = payload.optJSONObject("chatMessage");
            JSONObject chatInfo = payload.optJSONObject("chatInfo");
            JSONObject user = payload.optJSONObject("user");

            if (chatMessage != null && chatInfo != null && user != null) {
                entry.content = chatMessage.optString("content");
                entry.messageId = chatMessage.optString("messageId");
                chatMessage.optString("type");
                entry.timestamp = chatMessage.optLong("timestamp");

                entry.chatType = chatInfo.optString("type");
                entry.chatTitle = chatInfo.optString("title");
                entry.chatId = chatInfo.optString("conversationId");
                // A missing flag reads as false, so a conversation alerts on the normal channel
                // and shows real senders.
                entry.isAnonymous = chatInfo.optBoolean("isAnonymous", false);
                entry.isSilent = chatInfo.optBoolean("isSilent", false);

                entry.userName = user.optString("name");
                entry.userId = user.optString("id");
                user.optString("initialColor");

                // Without a user id, fall back to one derived from the user name
                if (TextUtils.isEmpty(entry.userId) || TextUtils.isEmpty(entry.userId.trim())) {
                    if (TextUtils.isEmpty(entry.userName)) {
                        return null;
                    }
                    // The user name's hash becomes the id. For example, "Ann" gives 65*961 +
                    // 110*31 + 110 = 65985, so the id is "65985". Senders with equal names get
                    // equal ids, and so they share one cached person and icon.
                    entry.userId = String.valueOf(entry.userName.hashCode());
                }

                JSONObject userProfile = user.optJSONObject("profile");
                if (userProfile != null) {
                    entry.userProfileUrl = userProfile.optString("url");
                }

                return entry;
            }
        }
        return null;
    }

}
