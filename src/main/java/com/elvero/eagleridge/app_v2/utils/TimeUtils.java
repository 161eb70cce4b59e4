/*
 * Reports the device's default time zone ID and its 24-hour time setting.
 */
package com.elvero.eagleridge.app_v2.utils;

import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeUtils {
    public static String getSystemDeviceTimezone() {
        String timezone;
        // Both branches give the default zone's ID; API 24 and up read TimeZone directly, older
        // versions go through a Calendar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            timezone = TimeZone.getDefault().getID();
        } else {
            timezone = Calendar.getInstance().getTimeZone().getID();
        }

        return timezone;
    }

    public static boolean is24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }

}
