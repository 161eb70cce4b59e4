package com.elvero.eagleridge.app_v2.logic.local_reminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.elvero.eagleridge.base.managers.PreferencesDataManager;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that schedules reminders as AlarmManager alarms. Daily reminders are also stored in
 * common preferences under "<id>_<type>", and the ids of all scheduled reminders are kept in the
 * "PREF_REMINDERS_IDS_KEY_STR" set.
 */
public class RemindersManager {

    // region Static variables

    /**
     * singleton instance
     */
    private static volatile RemindersManager instance = null;

    // endregion Static variables

    // region Public methods

    public static RemindersManager getInstance() {
        // Double-checked locking; the volatile field makes a fully created instance visible to
        // other threads.
        if (RemindersManager.instance == null) {
            synchronized(RemindersManager.class) {
                if (RemindersManager.instance == null) {
                    RemindersManager.instance = new RemindersManager();
                    RemindersManager.instance.init();
                }
            }
        }
        return RemindersManager.instance;
    }

    /**
     * The pending intent uses reminderId as request code, so rescheduling the same id replaces its
     * earlier alarm. Two reminders with the same id but different types share one alarm.
     * Preferences are written only after an alarm is set; every early return skips saving.
     */
    public void createDailyReminder(Context context, ReminderData reminderData, int delayInDays){
        if (reminderData == null){
            return;
        }

        // create a pending intent to run when alarm fires
        PendingIntent pendingIntent = createReminderBroadcastIntent(context, reminderData.getReminderData());
        // validate pending intent
        if (pendingIntent == null){
            Log.e("RemindersManager", "createDailyReminder - unable to create reminder");
            return;
        }

        // validate reminder type
        if (reminderData.getType() == null){
            Log.e("RemindersManager", "createDailyReminder - missing type");
            return;
        }

        // create calendar for reminder
        Calendar calendar = createCalendarWithTime(reminderData);
        // validate calendar
        if (calendar == null){
            Log.e("RemindersManager", "createDailyReminder - calendar is null");
            return;
        }

        // set delayInDays
        if (delayInDays > 0){
            Log.d("RemindersManager", "createDailyReminder - sechdule to the next day");
            // The delay is added to today's date at the reminder time, so 1 means tomorrow at that
            // time.
            calendar.add(Calendar.DAY_OF_MONTH, delayInDays);
        }
        else{
            // check if we should add a day to reminder because it already passed
            Calendar minuteAfterNow = Calendar.getInstance();
            // A time that has passed or falls within the next minute moves to tomorrow. For
            // example, at 08:29:30 a reminder set for 08:30 is before 08:30:30, so it is scheduled
            // for tomorrow.
            minuteAfterNow.add(Calendar.MINUTE, 1);
            if(calendar.before(minuteAfterNow))
                calendar.add(Calendar.DATE, 1);
        }

        // get alarm manager
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // set alarm
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // All branches set one-shot alarms, so daily repetition depends on the receiver
            // scheduling the next one each time it fires.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent); // supports even when app is on doze and schedule exactly on time
        }
        else if (Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.KITKAT){
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
        else{
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }

        // save data locally
        saveDailyReminderDataInPreferences(reminderData);
    }

    public void delayTodayReminderByDay(Context context, int reminderId, String type){
        if (context == null){
            Log.e("RemindersManager", "delayTodayReminderByDay - missing context");
            return;
        }

        // read reminder data from preferences
        ReminderData reminderData = getDailyReminderData(reminderId, type);
        // validate reminder data
        if (reminderData == null){
            return;
        }

        createDailyReminder(context, reminderData, isShouldDelayReminderByDay(reminderData)? 1 : 0);
    }

    public void createSingleReminder(Context context, JSONObject reminderData){
        createSingleReminder(context, reminderData, true);
    }

    /**
     * Single reminders read "time" as Unix seconds, not seconds since midnight. They are not stored
     * in preferences, but their ids join the pending id set so that clearAllReminders cancels them.
     */
    public void createSingleReminder(Context context, JSONObject reminderData, boolean forceChangeAssetFlow){
        if (reminderData == null){
            return;
        }

        ReminderData reminder = new ReminderData(reminderData);

        // The override changes reminderData in place, so the intent extra built below already
        // carries the selected path's asset flow.
        if (forceChangeAssetFlow) {
            // override asset flow with the selected path
            reminder.buildAssetFlowFromSelectedPath();
        }

        // create a pending intent to run when alarm fires
        PendingIntent pendingIntent = createReminderBroadcastIntent(context, reminderData);
        // validate pending intent
        if (pendingIntent == null){
            Log.e("RemindersManager", "createSingleReminder - unable to create reminder");
            return;
        }

        // create calendar for reminder
        Calendar calendar = createCalendarFromUnixTime(reminder);

        // validate calendar
        if (calendar == null){
            Log.e("RemindersManager", "createSingleReminder - calendar is null");
            return;
        }

        // get alarm manager
        AlarmManager alarmManager =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // sert alarm
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

        savePendingReminderIdToPreferences(reminder.getId());
    }

    public void removeSingleReminder(Context context, int reminderId, String type){
        if (context == null){
            Log.e("RemindersManager", "removeSingleReminder - context is null");
            return;
        }

        // cancel alarm
        removeDailyReminderDataFromPreferences(reminderId, type);
        // This removes the stored JSON first; the id leaves the pending set only inside
        // cancelAlarmIfExists.
        cancelAlarmIfExists(context, reminderId);
    }

    // if there are no reminders, clear all reminders
    // otherwise create or update every reminder
    public void updateReminders(Context context, JSONArray reminders){
        // Only an empty or missing list clears anything. A non-empty list schedules its entries
        // but leaves alarms for ids it does not contain.
        if (reminders == null || reminders.length() == 0 || context == null){
            // clear all reminders
            clearAllReminders(context);
            return;
        }

        // loop on json array and create new reminders
        for (int i = 0; i < reminders.length() ; i++){
            // should crate reminder
            JSONObject reminderData = reminders.optJSONObject(i);
            // Non-object entries are skipped. An entry without "type" reads as "" and is scheduled
            // as a single reminder.
            if (reminderData == null){
                Log.e("RemindersManager", "updateReminders - reminderData is null");
                continue;
            }

            // determine if its daily or single alarm
            String remindersType = reminderData.optString("type");
            // validate reminder should be daily
            if(isDailyReminder(remindersType)){
                // reminder should be sechduled daily, create local data from reminderData
                ReminderData dailyReminderData = new ReminderData(reminderData);
                // schedule reminder and save it in shared preferences
                createDailyReminder(context,dailyReminderData, 0);
            }
            else{
                // its single alarm, create one!
                createSingleReminder(context, reminderData);
            }
        }
    }

    /**
     * Returns true while the current time of day, in seconds, is below the reminder's time, which
     * uses the same unit as ReminderData.getTime().
     */
    public boolean isShouldDelayReminderByDay(ReminderData reminderData){
        if (reminderData == null){
            return false;
        }

        // delay when the current time is before the reminder time
        Calendar calendar = Calendar.getInstance();
        int currTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
        if (currTime < reminderData.getTime()){
            return true;
        }
        else{
            return false;
        }
    }

    // endregion Public methods

    // region Private methods

    private RemindersManager() {
    }

    private void init(){
    }

    private void saveDailyReminderDataInPreferences(ReminderData reminderData){
        if (reminderData == null){
            Log.e("RemindersManager", "saveDailyReminderData - Received empty data");
            return;
        }

        // validate type and data
        if (reminderData.getType() == null || reminderData.getReminderData() == null){
            Log.e("RemindersManager", "saveDailyReminderData - Received empty data - id or type");
            return;
        }

        // validate preferences data manager
        if (PreferencesDataManager.getInstance() == null){
            Log.e("RemindersManager", "saveDailyReminderData - unable to get PreferencesDataManager");
            return;
        }

        // Example key: id 7 with type punchclockIn gives "7_punchclockIn". Removal and lookup
        // build the key the same way.
        PreferencesDataManager.getInstance().setCommonPrefString(reminderData.getId() + "_" + reminderData.getType(), reminderData.getReminderData().toString());
        // save also the pending reminders ids
        savePendingReminderIdToPreferences(reminderData.getId());
    }

    private void removeDailyReminderDataFromPreferences(int reminderId, String type){
        // validate preferences data manager
        if (PreferencesDataManager.getInstance() == null){
            Log.e("RemindersManager", "removeDailyReminderDataFromPreferences - unable to get PreferencesDataManager");
            return;
        }

        PreferencesDataManager.getInstance().deleteSharedPref(reminderId + "_" + type);
    }

    private ReminderData getDailyReminderData(int reminderId, String type){
        // validate preferences data manager
        if (PreferencesDataManager.getInstance() == null){
            Log.e("RemindersManager", "saveDailyReminderData - unable to get PreferencesDataManager");
            return null;
        }

        // get json string from shared preferences
        String reminderDataStr = PreferencesDataManager.getInstance().getCommonPrefString(reminderId + "_" + type);

        // crate json object and reminder
        ReminderData result = null;
        try {
            JSONObject jsonObject = new JSONObject(reminderDataStr);
            result = new ReminderData(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    private void savePendingReminderIdToPreferences(int id){
        // A copy of the stored set is changed and written back (Android writes nothing when the
        // stored set itself was changed); ids are kept as strings.
        HashSet<String> storedIds = PreferencesDataManager.getInstance().getCommonPrefHashSet("PREF_REMINDERS_IDS_KEY_STR");
        HashSet<String> reminderIds = storedIds == null ? new HashSet<>() : new HashSet<>(storedIds);
        reminderIds.add(Integer.toString(id));
        PreferencesDataManager.getInstance().setCommonPrefHashSet("PREF_REMINDERS_IDS_KEY_STR", reminderIds);
    }

    private void removePendingReminderIdFromPreferences(int id){
        HashSet<String> storedIds = PreferencesDataManager.getInstance().getCommonPrefHashSet("PREF_REMINDERS_IDS_KEY_STR");
        if (storedIds == null){
            return;
        }
        HashSet<String> reminderIds = new HashSet<>(storedIds);
        reminderIds.remove(Integer.toString(id));
        PreferencesDataManager.getInstance().setCommonPrefHashSet("PREF_REMINDERS_IDS_KEY_STR", reminderIds);
    }

    public HashSet<String> getPendingReminderIdsFromPreferences(){
        return PreferencesDataManager.getInstance().getCommonPrefHashSet("PREF_REMINDERS_IDS_KEY_STR");
    }

    /**
     * Reminders without "reminderId" all use request code 0 and so share a single alarm slot.
     */
    private PendingIntent createReminderBroadcastIntent(Context context, JSONObject reminderData){
        if (reminderData == null){
            Log.e("RemindersManager", "createReminderBroadcastIntent - received empty data");
            return null;
        }

        // crate intent
        Intent reminderIntent = new Intent(context, ReminderBroadcastReceiver.class);
        reminderIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        reminderIntent.putExtra("reminderData", reminderData.toString()); // add reminder data

        // crate pending intent
        return PendingIntent.getBroadcast(context, reminderData.optInt("reminderId", 0), reminderIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void cancelAlarmIfExists(Context context, int reminderId){
        try {
            Intent intent = new Intent(context, ReminderBroadcastReceiver.class);
            // Intents are matched without their extras, so this intent with the same component and
            // request code finds the scheduled alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reminderId, intent, 0);
            AlarmManager alarmManager =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            // The id leaves the pending set even when no alarm was scheduled.
            removePendingReminderIdFromPreferences(reminderId);
        } catch (Exception e) {
            // Errors are swallowed so that one failing id does not stop clearAllReminders from
            // handling the rest.
            e.printStackTrace();
        }
    }

    public void clearAllReminders(Context context){
        HashSet<String> pendingIds = getPendingReminderIdsFromPreferences();
        if (pendingIds == null){
            return;
        }

        // Iterates over a copy because each cancel rewrites the stored id set. The "<id>_<type>"
        // entries are not deleted here.
        HashSet<String> pendingIdsClone = (HashSet<String>) pendingIds.clone();
        for (String reminderId : pendingIdsClone){
            cancelAlarmIfExists(context, Integer.parseInt(reminderId));
        }
    }

    /**
     * Only "punchclockIn" counts as daily; every other type, including other punch clock types, is
     * scheduled once.
     */
    public boolean isDailyReminder(String reminderType){
        if (reminderType == null){
            Log.e("RemindersManager", "isDailyReminder - reminderType is null");
            return false;
        }

        // check if is punching in - for now punching in is the only daily reminder
        return reminderType.equals("punchclockIn");
    }

    // region Deep Link Utils

    public String getReminderContent(){
        return PreferencesDataManager.getInstance().getCommonPrefString("PREF_SHOULD_DO_DEEP_LINKING_WITH_REMINDER_ASSET_FLOW_DATA");
    }

    public void handleReminderDeepLinkData(String jsonReminderData){
        if (jsonReminderData == null){
            return;
        }

        // validate reminder
        try {
            JSONObject jsonObject = new JSONObject(jsonReminderData);
            ReminderData reminderData = new ReminderData(jsonObject);

            // validate asset flow
            if (reminderData.getAssetFlow() == null){
                Log.e("RemindersManager", "handleReminderDeepLinkData - reminderData is empty");
                return;
            }

            // Stored for a later deep link and read back by getReminderContent().
            PreferencesDataManager.getInstance().setCommonPrefString("PREF_SHOULD_DO_DEEP_LINKING_WITH_REMINDER_ASSET_FLOW_DATA", reminderData.getAssetFlow().buildAssetFlowAsString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // endregion Deep Link Utils

    private Calendar createCalendarWithTime(ReminderData reminderData){
        // Result is today's date at the reminder's hour and minute in the device time zone, with
        // seconds set to 0. createDailyReminder moves it forward when needed.
        if (reminderData == null){
            return null;
        }

        // crate calendar for reminder
        Calendar calendar = Calendar.getInstance();
        // add minute to current calendar
        calendar.set(Calendar.MINUTE, reminderData.minute());
        // add hour
        calendar.set(Calendar.HOUR_OF_DAY, reminderData.hour());
        // add seconds zero
        calendar.set(Calendar.SECOND, 0);

        // print date for debugging purposes
        Date date =  calendar.getTime();
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        String dateTimeStr = dateFormat.format(date);
        Log.d("RemindersManager", String.format("Reminders: %s Time: %s", reminderData.getType(), dateTimeStr));

        return calendar;
    }

    private Calendar createCalendarFromUnixTime(ReminderData reminderData){
        if (reminderData == null){
            return null;
        }

        // create a calendar with the spoecific time
        // Date object
        Date date = new Date(reminderData.getTime() * 1000L); // *1000 is to convert seconds to milliseconds

        // crate calendar in gmt format - for the right time!!!
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+00"));
        // The GMT zone only changes how fields are read. getTimeInMillis() keeps the instant from
        // time * 1000; for example, 90 seconds becomes 90000 ms.
        calendar.setTime(date);

        // print date for debugging purposes
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        String dateTimeStr = dateFormat.format(date);
        Log.d("RemindersManager", String.format("Reminders: %s Time: %s", reminderData.getType(), dateTimeStr));

        return calendar;
    }

    // endregion Private methods
}
