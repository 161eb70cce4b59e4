/*
 * Remembers which chat is currently open, as one recognizer string in a lazily created singleton,
 * and hides that chat's existing notifications when it becomes active.
 */
package com.elvero.eagleridge.app_v2.logic;

import android.content.Context;
import android.text.TextUtils;

import com.elvero.eagleridge.app_v2.logic.chat_notifications.ChatNotificationsManager;

public class FirebaseActiveChatManager {
    private static volatile FirebaseActiveChatManager instance;

    private String mChatRecognizer;

    public static FirebaseActiveChatManager getInstance() {
        if (instance == null) {
            synchronized (FirebaseActiveChatManager.class) {
                if (instance == null) {
                    instance = new FirebaseActiveChatManager();
                    instance.init();
                }
            }
        }

        return instance;
    }

    private FirebaseActiveChatManager() {
    }

    private void init() {
    }

    /**
     * Any value replaces the previous one; null or empty just clears it without touching
     * notifications.
     */
    public void setActiveChatRecognizer(Context context, String chatRecognizer) {
        mChatRecognizer = chatRecognizer;

        // if there is an active chatRecognizer, we will hide its notifications
        if (!TextUtils.isEmpty(chatRecognizer)) {
            ChatNotificationsManager.getInstance().hideChatNotifications(context, chatRecognizer);
        }
    }

    /**
     * Clears the active recognizer only when the given one matches it, so a late removal for a
     * chat that has already been replaced leaves the newer chat active.
     */
    public void removeActiveChatRecognizer(Context context, String chatRecognizer) {
        if (TextUtils.isEmpty(chatRecognizer)) {
            return;
        }

        if (chatRecognizer.equals(mChatRecognizer)) {
            mChatRecognizer = null;
        }
    }

    public String getActiveChatRecognizer() {
        return mChatRecognizer;
    }
}
