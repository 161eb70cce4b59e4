/*
 * Background work queue that relays two actions as in-process broadcasts. Work enqueued with the
 * live-refresh or phone-login-completed action is rebroadcast through LocalBroadcastManager under
 * the same action string, so registered local receivers react. Any other action, or a null action,
 * is ignored.
 */
package com.elvero.eagleridge.base.common.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class AppIntentService extends JobIntentService {

    public static void enqueueWork(Context context, Intent intent) {
        Log.d("AppIntentService", "enqueueWork: " + intent.getAction());
        // All work uses job id 1, so every enqueued intent shares one JobIntentService queue and
        // runs serially.
        enqueueWork(context, AppIntentService.class, 1, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Each action is compared separately. An intent matching neither action finishes without
        // sending anything.
        String action = intent.getAction();
        if (action != null){
            if (action.equals("com.elvero.eagleridge.base.common.services.action.doliverefresh"))
                handleActionDoLiveRefresh();

            if (action.equals("com.elvero.eagleridge.base.common.services.action.loginViaPhoneCompleted"))
                handleLoginViaPhoneNumberCompleted();
        }
    }

    private void handleActionDoLiveRefresh() {
        // The broadcast reuses the incoming action string, so receivers register for the same
        // action that callers enqueue.
        Intent intent = new Intent("com.elvero.eagleridge.base.common.services.action.doliverefresh");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void handleLoginViaPhoneNumberCompleted() {
        Intent intent = new Intent("com.elvero.eagleridge.base.common.services.action.loginViaPhoneCompleted");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
