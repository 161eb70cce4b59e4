/*
 * Drives reminders through RemindersModule and TimeClockModule and watches the results in
 * Robolectric's AlarmManager and NotificationManager. The helpers turn relaxed JSON into JS maps,
 * find a reminder's alarm through the reminderId inside its PendingIntent's "reminderData" JSON,
 * fire alarms the way Android does, and collect shown notifications by title. The tests cover
 * scheduling and clearing, delaying and removing, showing on listed days only with daily
 * re-arming, opening a deep link from a tapped notification, logout after preferences are reread
 * from disk, and reminders with no data.
 */
package com.elvero.eagleridge.app_v2.logic.local_reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.QueuedWork;
import android.content.Context;
import android.os.Bundle;

import com.elvero.eagleridge.AppTestBase;
import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.activities.AppRootActivity;
import com.elvero.eagleridge.app_v2.activities.SplashActivity;
import com.elvero.eagleridge.app_v2.modules.LogoutModule;
import com.elvero.eagleridge.app_v2.modules.RemindersModule;
import com.elvero.eagleridge.app_v2.modules.TimeClockModule;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import host.AppStart;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Reminders as JS sets them: {"reminderId", "type", "data": {"title", "body", "time", "days",
 * "assetFlow"}}; "time" is seconds since midnight for daily (punchclockIn) reminders and Unix
 * seconds for single ones, "days" holds Calendar.DAY_OF_WEEK numbers. Alarms fire as Android
 * fires them: taken off the schedule, their PendingIntent sent to the manifest's receiver.
 */
public class RemindersTest extends AppTestBase {

    /**
     * One day in milliseconds, used as the upper bound for how far ahead a time-of-day alarm may
     * be.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** What JS passes: a JSON text (single quotes allowed) as a JS map. */
    @SuppressWarnings("unchecked")
    private static ReadableMap js(String json) {
        // Gson's default parsing accepts unquoted keys and single quotes, and wrapping the text as
        // {v:...} lets the value be pulled out as a map. Gson reads every number as Double, which
        // is why contentId later comes back as 101.0.
        Map<String, Object> map = new Gson().fromJson("{v:" + json + "}", Map.class);
        return Arguments.makeNativeMap(map).getMap("v");
    }

    private static ReadableArray jsArray(String json) {
        // js() only returns maps, so the array is wrapped once more: "[]" becomes "{a:[]}" and
        // then "{v:{a:[]}}".
        return js("{a:" + json + "}").getArray("a");
    }

    /**
     * For example, daily(7, 30600, 1) is reminder 7 of type punchclockIn at 08:30 (30600 s after
     * midnight) on Calendar.SUNDAY, with an assetFlow the deep-link test reads back.
     */
    private static String daily(int id, int time, int day) {
        return "{reminderId:" + id + ",type:'punchclockIn',data:{time:" + time + ",days:[" + day
                + "],assetFlow:{lpid:'North yard, lp1',courseId:5,sectionId:6,contentId:101}}}";
    }

    /**
     * Calendar wraps the week, so from Saturday (7) one day ahead gives Sunday (1); 0 gives
     * today's weekday.
     */
    private static int dayFromToday(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * For example, 3 hours adds 10800 seconds to the current Unix time; the single alarm must then
     * fire at exactly that value times 1000.
     */
    private static long unixSecondsIn(int hours) {
        return System.currentTimeMillis() / 1000 + hours * 3600;
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /** The scheduled alarm of that reminder id, or null. */
    private ScheduledAlarm alarm(int id) throws Exception {
        // Every scheduled alarm's saved intent carries "reminderData" JSON, and the first alarm
        // whose reminderId matches is returned; optInt gives 0 when the id is absent, and the
        // reminders here all use non-zero ids.
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            String data = shadowOf(alarm.operation).getSavedIntent().getStringExtra("reminderData");
            if (new JSONObject(data).optInt("reminderId") == id) {
                return alarm;
            }
        }
        return null;
    }

    private static int minuteOfDay(Calendar calendar) {
        // For example, 08:30 gives 8*60+30 = 510.
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /** Asserts that the alarm is the next hh:mm to come at least a minute from now. */
    private static void assertNextTimeOfDay(ScheduledAlarm alarm, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarm.getTriggerAtMs());
        // Only the local time of day is compared here, and the next line bounds the date.
        assertEquals(hour * 60 + minute, minuteOfDay(calendar));
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        // A time less than a minute away rolls over to the next day. If it is now 08:29:30, the
        // next 08:30 counted is tomorrow's, 86,430,000 ms ahead, which is still within DAY plus
        // 60,000.
        assertTrue(ahead > 0 && ahead <= DAY + 60 * 1000);
    }

    private static void assertTomorrowAt(ScheduledAlarm alarm, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarm.getTriggerAtMs());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), calendar.get(Calendar.DAY_OF_YEAR));
        assertEquals(hour * 60 + minute, minuteOfDay(calendar));
    }

    /** Android takes a due alarm off the schedule and sends its PendingIntent. */
    private void fire(ScheduledAlarm alarm) throws Exception {
        // Cancelling first, as Android does, means that any alarm found for this id afterwards is
        // a new one the receiver scheduled.
        alarmManager().cancel(alarm.operation);
        alarm.operation.send();
        AppStart.idle();
    }

    /** The notifications shown: title to text. */
    private Map<String, String> notifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, String> shown = new HashMap<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // The notifications are keyed by title, so two with the same title would collapse into
            // one entry; the tests use distinct titles.
            shown.put(notification.extras.getString(Notification.EXTRA_TITLE), notification.extras.getString(Notification.EXTRA_TEXT));
        }
        return shown;
    }

    @Test
    public void setRemindersSchedulesDailyAndSingleAlarmsAndEmptyArrayClearsPending() throws Exception {
        login("dana", "dana-pass");
        RemindersModule reminders = module(RemindersModule.class);
        long single = unixSecondsIn(3);
        // Reminder 7 lists only Sunday, yet its alarm is expected at the next 08:30 whatever today
        // is: daily alarms are armed every day, and the listed days are checked when an alarm
        // fires.
        reminders.setReminders(jsArray("[" + daily(7, 8 * 3600 + 30 * 60, 1)
                + ",{reminderId:8,type:'punchclockOut',data:{time:" + single + "}}]"));

        assertNextTimeOfDay(alarm(7), 8, 30);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm(7).getType());
        assertEquals(single * 1000, alarm(8).getTriggerAtMs());
        // The pending reminder ids are kept in preferences as strings.
        assertEquals(Set.of("7", "8"), RemindersManager.getInstance().getPendingReminderIdsFromPreferences());
        module(TimeClockModule.class).printScheduledLocalNotifications();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TimeClockModule");
        // Only the last log line for the tag is checked, and it must list both pending ids.
        assertEquals("printScheduledLocalNotifications :: [7, 8]", logs.get(logs.size() - 1).msg);

        reminders.setReminders(jsArray("[]"));
        assertNull(alarm(7));
        assertNull(alarm(8));
        // An empty array cancels both alarms and removes the stored id set altogether, so it reads
        // back as null rather than as an empty set.
        assertNull(RemindersManager.getInstance().getPendingReminderIdsFromPreferences());
    }

    @Test
    public void timeClockModuleCreatesDelaysAndRemovesReminders() throws Exception {
        login("dana", "dana-pass");
        module(RemindersModule.class).setReminders(jsArray("[" + daily(7, 23 * 3600 + 59 * 60, 1) + "]"));
        assertNextTimeOfDay(alarm(7), 23, 59);
        TimeClockModule timeClock = module(TimeClockModule.class);

        long single = unixSecondsIn(2);
        // The reminder and its assetFlow are passed separately but stored together: the alarm's
        // reminderData holds the assetFlow, with contentId 102.
        timeClock.createSingleReminder(js("{reminderId:20,type:'content',data:{time:" + single + "}}"),
                js("{lpid:'lp2',courseId:7,sectionId:8,contentId:102}"));
        assertEquals(single * 1000, alarm(20).getTriggerAtMs());
        JSONObject data = new JSONObject(shadowOf(alarm(20).operation).getSavedIntent().getStringExtra("reminderData"));
        assertEquals(102, data.getJSONObject("assetFlow").getInt("contentId"));

        timeClock.delayTodayReminderByDay("7", "punchclockIn");
        assertTomorrowAt(alarm(7), 23, 59);

        timeClock.removeSingleReminder("20", "content");
        assertNull(alarm(20));
        // Removing single reminder 20 leaves the daily reminder 7 scheduled.
        assertNotNull(alarm(7));
    }

    @Test
    public void alarmShowsReminderOnListedDayOnlyAndReschedulesDaily() throws Exception {
        login("dana", "dana-pass");
        // Reminder 7 is due today at 06:00 and reminder 9 tomorrow at 07:00, while 8 is a single
        // reminder an hour ahead with its own title and body.
        module(RemindersModule.class).setReminders(jsArray("[" + daily(7, 6 * 3600, dayFromToday(0))
                + ",{reminderId:8,type:'punchclockOut',data:{title:'Shift ends',body:'Clock out now',time:" + unixSecondsIn(1) + "}}"
                + "," + daily(9, 7 * 3600, dayFromToday(1)) + "]"));

        fire(alarm(7));
        // Reminder 7 has no title or body, so it shows the app's default reminder title and
        // punch-in text.
        assertEquals(Collections.singletonMap(app.getString(R.string.reminder_title), app.getString(R.string.reminder_punch_in)), notifications());
        fire(alarm(8));
        assertEquals(2, notifications().size());
        assertEquals("Clock out now", notifications().get("Shift ends"));
        // After firing, daily reminder 7 is re-armed for tomorrow at 06:00, and single reminder 8
        // is not re-armed.
        assertTomorrowAt(alarm(7), 6, 0);
        assertNull(alarm(8));

        // Reminder 9 fires on a day it does not list, so no notification is added, but it is still
        // re-armed for tomorrow.
        fire(alarm(9));
        assertEquals(2, notifications().size());
        assertTomorrowAt(alarm(9), 7, 0);
    }

    @Test
    public void tappingReminderOpensMainScreenWithAssetFlowDeepLink() throws Exception {
        login("dana", "dana-pass");
        module(RemindersModule.class).setReminders(jsArray("[" + daily(7, 6 * 3600, dayFromToday(0)) + "]"));
        fire(alarm(7));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The notification's content intent opens the splash screen, which then starts the main
        // screen carrying the deep link.
        Activity splash = AppStart.create(shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals(SplashActivity.class, splash.getClass());
        Activity main = startNextWhenStarted();
        assertEquals(AppRootActivity.class, main.getClass());
        Bundle deepLink = AppStart.reactRoot(main).getAppProperties().getBundle("data").getBundle("pushContent");
        assertEquals("North yard, lp1", deepLink.get("lpid"));
        // The value is 101.0 rather than 101 because Gson read the number as a Double.
        assertEquals(101.0, deepLink.get("contentId"));
    }

    @Test
    public void logoutAfterRestartCancelsDailyAndSingleReminders() throws Exception {
        login("dana", "dana-pass");
        module(RemindersModule.class).setReminders(jsArray("[" + daily(7, 6 * 3600, 1)
                + ",{reminderId:8,type:'punchclockOut',data:{time:" + unixSecondsIn(1) + "}}]"));
        // A new process reads the preferences back from disk.
        QueuedWork.waitToFinish();
        ReflectionHelpers.callInstanceMethod(app.getSharedPreferences("OneAppForAll_SharedPref_Common", Context.MODE_PRIVATE), "startLoadFromDisk");

        // Logout must cancel both alarms from the pending ids it finds in the reloaded
        // preferences, and then remove those ids.
        module(LogoutModule.class).logout(new TestPromise());
        assertNull(alarm(7));
        assertNull(alarm(8));
        assertNull(RemindersManager.getInstance().getPendingReminderIdsFromPreferences());
    }

    @Test
    public void reminderWithoutDataFiresQuietlyAndIsCleared() throws Exception {
        login("dana", "dana-pass");
        RemindersModule reminders = module(RemindersModule.class);
        // A reminder with no data has time 0, so it is armed for the next midnight.
        reminders.setReminders(jsArray("[{reminderId:9,type:'punchclockIn'}]"));
        assertNextTimeOfDay(alarm(9), 0, 0);

        fire(alarm(9));
        // Firing it shows nothing, but it is still re-armed for tomorrow at 00:00.
        assertTrue(notifications().isEmpty());
        assertTomorrowAt(alarm(9), 0, 0);

        reminders.setReminders(jsArray("[]"));
        assertNull(alarm(9));
    }
}
