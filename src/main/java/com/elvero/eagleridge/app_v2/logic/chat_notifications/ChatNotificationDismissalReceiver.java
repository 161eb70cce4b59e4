package com.elvero.eagleridge.app_v2.logic.chat_notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the delete intent of a chat notification, sent when the user swipes it away, and drops
 * the messages held for that conversation so the next message starts a fresh notification.
 */
public class ChatNotificationDismissalReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String conversationId = intent.getStringExtra("notification-delete-conversationId");
        ChatNotificationsManager.getInstance().hideChatNotifications(context, conversationId);
    }
}
