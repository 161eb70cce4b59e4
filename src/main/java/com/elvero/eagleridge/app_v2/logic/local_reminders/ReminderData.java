/*
 * Parses one reminder JSON object into fields: "type" and "reminderId" come from the root, and
 * title, body, asset flow, days and time come from the nested "data" object. The original JSON is
 * kept so that buildAssetFlowFromSelectedPath can write a replacement asset flow back into it.
 * hour and minute split the time value into a clock time, and isShouldAppearToday checks today's
 * weekday against the days list.
 */
package com.elvero.eagleridge.app_v2.logic.local_reminders;

import android.content.Context;
import android.util.Log;

import com.elvero.eagleridge.app.MainApplication;
import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.logic.AssetFlow;
import com.elvero.eagleridge.base.managers.WorkingLearningPathManager;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderData {

    // region Member variables

    private JSONObject mReminderData;

    private String mType;
    private int mId;
    private String mTitle;
    private String mBody;
    private AssetFlow mAssetFlow;
    /**
     * Weekday numbers compared against Calendar.DAY_OF_WEEK, where Sunday is 1 and Saturday is 7;
     * when this is null, the reminder is due every day.
     */
    private JSONArray mDays;
    /**
     * Read by hour and minute as seconds since midnight, so 30600 means 08:30.
     */
    private long mTime;

    // endregion Member variables

    // region Constructors

    public ReminderData(JSONObject jsonObject) {
        // With null input every field keeps its default: null strings and objects, id 0 and time
        // 0.
        if (jsonObject == null){
            return;
        }
        // save the original reminderData
        mReminderData = jsonObject;
        // save type
        mType = jsonObject.optString("type", null);
        // parse reminderId
        mId = jsonObject.optInt("reminderId", 0);
        // validate data
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null){
            Log.e("ReminderData", "ReminderData - received empty data");
            // Type and id are already set, but time stays 0 and days stay null. Such a reminder
            // counts as due every day at 00:00.
            return;
        }

        // parse title
        mTitle = data.optString("title", null);
        // parse body
        mBody = data.optString("body", null);
        // parse asset flow
        mAssetFlow = new AssetFlow(data.optJSONObject("assetFlow"));
        // parse days
        mDays = data.optJSONArray("days");
        // parse time
        mTime = data.optLong("time");
    }

    // endregion Constructors

    // region Public methods

    public JSONObject getReminderData() {
        return mReminderData;
    }

    public void buildAssetFlowFromSelectedPath(){
        WorkingLearningPathManager workingLearningPathManager = MainApplication.workingLearningPathManager();
        // Without a working path manager, the asset flow parsed from JSON is left unchanged.
        if (workingLearningPathManager == null){
            return;
        }

        // rebuild asset flow based on saved data in workingLearningPathManager
        mAssetFlow = new AssetFlow(workingLearningPathManager.selectedLpid, workingLearningPathManager.selectedCourseId, workingLearningPathManager.selectedSectionId, workingLearningPathManager.selectedContentId);

        // rebuild json object with new asset flow data
        JSONObject assetFlowJsonData = mAssetFlow.buildAssetFlowAsJsonObject();

        // update content json object
        try {
            // getJSONObject throws when "data" is absent. In that case mAssetFlow has already been
            // replaced while the stored JSON keeps its old asset flow.
            mReminderData.getJSONObject("data").put("assetFlow", assetFlowJsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public AssetFlow getAssetFlow() {
        return mAssetFlow;
    }

    public String getType() {
        return mType;
    }

    public int getId() {
        return mId;
    }

    public String getTitle(Context context) {
        if (context == null){
            return null;
        }

        String title = mTitle;
        // A missing title falls back to the shared reminder title string resource.
        if (mTitle == null){
            title = context.getResources().getString(R.string.reminder_title);
        }

        return title;
    }

    public String getBody(Context context) {
        String body = mBody;
        // A null type is mapped to an empty string before the switch, because switching on a null
        // String throws NullPointerException. Any unknown type leaves the body null.
        if (mBody == null && context != null){
            // no body received, prepare default text message for reminders based on type
            switch (mType != null ? mType : ""){
                case "punchclockIn":{
                    body = context.getResources().getString(R.string.reminder_punch_in);
                    break;
                }
                case "punchclockOut":{
                    body = context.getResources().getString(R.string.reminder_punch_out);
                    break;
                }
                case "punchclockLimitation":{
                    body = context.getResources().getString(R.string.reminder_punch_limitation);
                    break;
                }
                default:{
                    Log.e("ReminderData", "DEV - getBody: mType was null - PLEASE CONTACT PROGRAMMER");
                }
            }
        }

        return body;
    }

    public long getTime() {
        return mTime;
    }

    public int minute(){
        int hour = hour();
        // The full hours are taken away first, leaving the seconds within the hour. For 30600,
        // hour() is 8, so 30600 - 28800 = 1800 seconds, which gives minute 30.
        int secondsWithoutHour = (int) mTime - hour * 60 * 60;
        return secondsWithoutHour / 60;
    }

    public int hour(){
        // Integer division drops the remainder, so 30600 / 3600 gives 8.
        return (int) mTime / (60 * 60);
    }

    public boolean isShouldAppearToday(){
        if (mDays == null){
            return true;
        }

        Calendar calendar = Calendar.getInstance();
        int currDay = calendar.get(Calendar.DAY_OF_WEEK);
        // Returns on the first matching entry; an entry that cannot be read is logged and skipped
        // rather than ending the loop.
        for (int i = 0; i < mDays.length(); i++){
            try {
                if (currDay == (Integer)mDays.get(i)){
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A non-null but empty days list never matches, so the reminder is never due on any day.
        return false;
    }

    // endregion Public methods
}
