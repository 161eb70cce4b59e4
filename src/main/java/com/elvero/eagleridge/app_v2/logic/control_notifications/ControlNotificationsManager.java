/*
 * Keeps one lazily created manager and forwards control data from incoming push messages to the
 * React layer. getInstance returns null until Initialize has run. A message map with a
 * "controlData" key has that value sent as a "controlPushEvent" event, and other messages are
 * ignored.
 */
package com.elvero.eagleridge.app_v2.logic.control_notifications;

import android.content.Context;

import com.elvero.eagleridge.app_v2.logic.BaseNotificationsManager;
import com.elvero.eagleridge.app_v2.logic.ReactManager;

import java.util.Map;

/**
 * Goal:
 * Like DataNotificationsManager
 */

public class ControlNotificationsManager extends BaseNotificationsManager
{
    /* * * * * * *  * * * * * * * * * * * * * *
     * CTOR & S.TON
     * * * * * * *  * * * * * * * * * * * * * */

    private static volatile ControlNotificationsManager instance = null;
    public static ControlNotificationsManager getInstance() {
        return instance;
    }

    private ControlNotificationsManager() {
        super();
    }

    /**
     * Double-checked locking on the volatile field: the outer check skips the lock once the
     * instance exists, and the inner check stops two racing threads from each creating one. The
     * context argument is not used here.
     */
    public static void Initialize(Context context) {
        if (instance != null) {
            return;
        }
        synchronized (ControlNotificationsManager.class) {
            if (instance == null) {
                instance = new ControlNotificationsManager();
            }
        }
    }

    /* * * * * * *  * * * * * * * * * * * * * *
     * OVERRIDES
     * * * * * * *  * * * * * * * * * * * * * */

    @Override
    public void onMessageDataReceived(Context context, Map<String, String> data) {
        // controlData field
        if (data.containsKey("controlData")) {
            ReactManager.getInstance().sendEvent("controlPushEvent", data.get("controlData"));
        }
    }
}
