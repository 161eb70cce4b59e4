/*
 * Background worker whose doWork does nothing and always reports success. Any work enqueued with
 * it finishes at once without fetching an icon.
 */
package com.elvero.eagleridge.app_v2.logic.chat_notifications;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

@Deprecated
public class ChatNotificationIconFetcher extends Worker {

    public ChatNotificationIconFetcher(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        return Result.success();
    }
}
