/*
 * Serializable record of one data notification: a type name, a payload string, a creation time in
 * milliseconds and an id built from those. The two-string constructor stores the payload as given,
 * and the title/message constructor wraps the two values into JSON under the keys "title" and
 * "text" first.
 */
package com.elvero.eagleridge.app_v2.logic.data_notifications;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DataNotificationEntry implements Serializable
{
    private static final long serialVersionUID = -8501353726987994149L;

    public enum DataNotificationType {
        None,
        AutoFence,
        ReminderFence,
        TimeClockReminder,
        Data,
    }

    public DataNotificationEntry () { }

    public DataNotificationEntry(String dataNotificationType, String payload) {
        this.timestamp = new Date().getTime();
        // The id joins the type, the payload hash and the timestamp. For example, type "Data",
        // hash 42 and time 1000 give "Data42.1000", so two entries with the same type and payload
        // made in the same millisecond get equal ids.
        this.dataNotificationId = dataNotificationType + Integer.toString(payload.hashCode()) + "." + Long.toString(this.timestamp);
        this.dataNotificationType = dataNotificationType;
        this.payload = payload;
    }

    public DataNotificationEntry(String dataNotificationType, String title, String message)
    {
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("text", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.timestamp = new Date().getTime();
        this.dataNotificationType = dataNotificationType;
        this.payload = json.toString();
        this.dataNotificationId = dataNotificationType + Integer.toString(this.payload.hashCode()) + "." + Long.toString(this.timestamp);
    }

    public String dataNotificationId;
    public String dataNotificationType;
    public String payload;
    public long timestamp;
}
