/*
 * Tests the new-content push path. A new_badge push received by the messaging service sets a
 * preference flag and queues refresh work. Handling that work logs in again, sends a fresh
 * onLoginRecieved event to JS and clears the flag.
 */
package com.elvero.eagleridge.base.common.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.elvero.eagleridge.AppTestBase;
import com.elvero.eagleridge.app_v2.firebase.MyFirebaseMessagingService;
import com.elvero.eagleridge.base.managers.PreferencesDataManager;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppIntentServiceTest extends AppTestBase {

    @Test
    public void newBadgePushQueuesLiveRefreshOfMainScreen() throws Exception {
        login("dana", "dana-pass");
        Map<String, String> data = new HashMap<>();
        // The push data has a message with title and text, and a messages list whose entry is of
        // type new_badge.
        data.put("message", "{\"title\":\"New course\",\"text\":\"Safety rules is ready\"}");
        data.put("messages", "[{\"type\":\"new_badge\",\"objectId\":102}]");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", data, null, null));
        assertTrue(PreferencesDataManager.getInstance().getDidReceiveNewContentPushNotification());

        // Robolectric's JobScheduler keeps the job, not its work item: the work is the refresh
        // intent the push service enqueued.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(1);
        // The work intent is rebuilt from the job's service component and the live-refresh action.
        Intent work = new Intent().setComponent(job.getService()).setAction("com.elvero.eagleridge.base.common.services.action.doliverefresh");
        // Counts are taken before the work runs, so the checks below look only at what this
        // refresh added.
        int logins = backend.requests("/api/Mobile/Client/Login").size();
        int refreshes = events("onLoginRecieved").size();
        // onHandleWork is called directly on the work intent, so the work runs here instead of
        // through the scheduler.
        Robolectric.buildService(AppIntentService.class, work).create().get().onHandleWork(work);

        // The refresh ends in one more onLoginRecieved event, one more login request to the
        // server, and a cleared push flag.
        waitFor(() -> events("onLoginRecieved").size() == refreshes + 1);
        assertEquals(logins + 1, backend.requests("/api/Mobile/Client/Login").size());
        assertFalse(PreferencesDataManager.getInstance().getDidReceiveNewContentPushNotification());
    }
}
