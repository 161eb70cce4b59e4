/*
 * Tracks app sessions and sends analytics events as network requests. Activity resume and pause
 * callbacks post delayed runnables on the main looper. A resume that is not followed by a pause
 * within 2 seconds starts a session when none exists, and a pause not followed by a resume within
 * 5 minutes clears the session id. Page-hit and action broadcasts arrive through the local
 * receiver added by register(). Page hits are deduplicated, and events are sent only while a
 * session id exists. The client id persists in shared preferences across launches.
 */
package com.elvero.eagleridge.app_v2.logic;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.eagleridge.app_v2.modules.AnalyticsModule;
import com.elvero.eagleridge.app_v2.utils.Utils;
import com.elvero.eagleridge.base.managers.PreferencesDataManager;
import com.elvero.eagleridge.base.networking.MobiLessonRequestManager;

import java.util.HashMap;

import org.json.JSONException;

public class AnalyticsManager implements Application.ActivityLifecycleCallbacks {
    /**
     * indicates the type of analytic event.
     */
    private enum EventType {
        pageHit,
        actionHit
    };

    private Context mContext;
    /**
     * The session id, generated when the app becomes active.
     * In case it's null, this is an indication that a new session should be created.
     */
    private String mSessionId = null;
    /**
     * The client id, read from the app shared preferences (generated and stored when missing).
     */
    private String mClientId;

    /**
     * The data on the lastPageHit.
     */
    private HashMap dataOnLastPageHit = null;

    /**
     * Debounces lifecycle callbacks: resume and pause each cancel the other's pending runnable, so
     * quick switches between activities neither end nor restart a session.
     */
    private Handler mActivityLifecycleHandler;

    private Runnable mOnAppResumedRunnable = new Runnable() {
        @Override
        public void run() {
            onAppResumed();
        }
    };

    private Runnable mOnAppPausedRunnable = new Runnable() {
        @Override
        public void run() {
            onAppPaused();
        }
    };

    /**
     * Reads the client id, or creates one and writes it back, so later launches reuse the same id.
     */
    public AnalyticsManager(Context context) {
        mContext = context;

        mClientId = PreferencesDataManager.getInstance().getCommonPrefString("clientId");
        if (TextUtils.isEmpty(mClientId)) {
            mClientId = Utils.generateRandomStringId();
            PreferencesDataManager.getInstance().setCommonPrefString("clientId", mClientId);
        }

        // Runnables posted here run on the main thread, whatever thread the constructor is called
        // from.
        mActivityLifecycleHandler = new Handler(context.getMainLooper());
    }


    /**
     * Each call registers another receiver, so calling it twice would report each broadcast twice.
     */
    public void register() {
        AppIntentBroadcastReceiver appIntentBroadcastReceiver = new AppIntentBroadcastReceiver();
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(appIntentBroadcastReceiver, AnalyticsModule.getBroadcastIntentFilter());
    }


    /**
     * Runs 2 seconds after a resume that no pause cancelled. An empty session id marks a new
     * session: React Native is notified, a fresh id is created, a create-session request is sent,
     * and for logged-in users a became-active request is sent too. A non-empty id means the app
     * came back inside the 5-minute window, so the same session continues.
     */
    private void onAppResumed() {
        if (TextUtils.isEmpty(mSessionId)) {
            ReactManager.getInstance().sendEvent("applicationBecameActive", "");
            mSessionId = Utils.generateRandomStringId();
            createSession(mSessionId);

            if (LoginManager.getInstance().isUserLoggedin()) {
                performUserBecameActiveNotification();
            }
        }
    }

    /**
     * Runs only when no activity resumed within 5 minutes of a pause; the next resume then starts
     * a new session.
     */
    private void onAppPaused() {
        mSessionId = null;
    }

    private void performUserBecameActiveNotification() {
        MobiLessonRequestManager.performUserBecameActiveRequest(mContext);
    }

    /**
     * Sends the page of the last reported page hit, if any, with the new session. The request's
     * callbacks ignore every outcome, and a JSONException while building it is only printed.
     */
    private void createSession(String sessionId) {
        try {
            String page = (dataOnLastPageHit != null) ? (String) dataOnLastPageHit.get("page") : null;
            MobiLessonRequestManager.performCreateSessionRequest(mContext, sessionId, mClientId, page,
                    new MobiLessonRequestManager.OnRequestListener() {
                        @Override
                        public void onRequestStarted() { }

                        @Override
                        public void onRequestCompleted(Object responseObj) { }

                        @Override
                        public void onRequestFailed(int responseCode) { }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null data is dropped. A page hit equal, by map equality, to the previous one is dropped.
     * Otherwise it becomes the last page hit even when no session exists yet, so a later
     * createSession can send its page. Events that arrive while the session id is empty are
     * discarded, not queued. Example: two identical hits with "page" = "home" in a row produce one
     * request.
     */
    private void reportEvent(EventType eventType, HashMap data) {
        if (data == null) {
            return;
        } else if (eventType == EventType.pageHit) {
            if (data.equals(dataOnLastPageHit)) {
                return;
            }

            dataOnLastPageHit = data;
        }

        if (TextUtils.isEmpty(mSessionId)) {
            return;
        }

        // Each field is cast to String, so a non-String value under one of these keys throws
        // ClassCastException.
        String page = (String) data.get("page");
        String category = (String) data.get("category");
        String label = (String) data.get("label");
        String value = (String) data.get("value");

        try {
            MobiLessonRequestManager.performReportEventRequest(mContext, mSessionId, mClientId,
                    eventType.name(), page, category, label, value, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class AppIntentBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("AnalyticsManager", "action=" + action);

            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }

            if (TextUtils.isEmpty(action)) {
                return;
            }

            // The "data" extra must be a HashMap or null; any action other than the two below is
            // ignored.
            HashMap data = (HashMap) bundle.get("data");
            switch (action) {
                case "BI_REPORT_PAGEHIT":
                    reportEvent(EventType.pageHit, data);
                    break;

                case "BI_REPORT_ACTION":
                    reportEvent(EventType.actionHit, data);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivityResumed(Activity activity) {
        // Cancels a pending session end and schedules the resume check 2000 ms later.
        mActivityLifecycleHandler.removeCallbacks(mOnAppPausedRunnable);
        mActivityLifecycleHandler.postDelayed(mOnAppResumedRunnable, 2000);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cancels a resume check that has not run yet, so an activity shown for under 2 seconds
        // starts no session. Then schedules the session end 300000 ms (5 minutes) later.
        mActivityLifecycleHandler.removeCallbacks(mOnAppResumedRunnable);
        mActivityLifecycleHandler.postDelayed(mOnAppPausedRunnable, 300000);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }
}
