package com.elvero.eagleridge.app_v2.logic.data_notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the delete intent of a data notification, sent when the user swipes it away, and
 * removes that entry from the stored list. It lives in this package because hideNotification is
 * package-private.
 */
public class DataNotificationDismissalReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String dataNotificationId = intent.getStringExtra("notification-delete-dataId");
        DataNotificationsManager.getInstance().hideNotification(context, dataNotificationId);
    }
}
