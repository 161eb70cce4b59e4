/*
 * Calls that content makes back to its host. They report a result, handle back navigation, request
 * location or camera, and create, postpone or remove reminders.
 */
package com.elvero.eagleridge.base.common;

import org.json.JSONObject;

public interface IContentCallBack {

    void onDone(IData resultData);

    void onHandleBackPressed();

    void onSafeBack();

    void getLocation();
    void getCamera();

    void createSingleReminder(JSONObject jsonObject);
    void delayTodayReminderByDay(int reminderId, String type);
    void removeSingleReminder(int reminderId, String type);
}
