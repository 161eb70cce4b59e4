package com.facebook.react.modules.i18nmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Stand-in for React Native's I18nUtil. The allow-RTL flag is kept in the same shared
 * preferences and key as React Native keeps it.
 */
public class I18nUtil {

    private static final String SHARED_PREFS_NAME = "com.facebook.react.modules.i18nmanager.I18nUtil";
    private static final String KEY_FOR_PREFS_ALLOWRTL = "RCTI18nUtil_allowRTL";

    private static I18nUtil sharedI18nUtilInstance = null;

    private I18nUtil() {
    }

    public static I18nUtil getInstance() {
        if (sharedI18nUtilInstance == null) {
            sharedI18nUtilInstance = new I18nUtil();
        }
        return sharedI18nUtilInstance;
    }

    /**
     * True when RTL is allowed (the default) and the device language is written right to left.
     */
    public boolean isRTL(Context context) {
        return prefs(context).getBoolean(KEY_FOR_PREFS_ALLOWRTL, true)
                && TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public void allowRTL(Context context, boolean allowRTL) {
        prefs(context).edit().putBoolean(KEY_FOR_PREFS_ALLOWRTL, allowRTL).apply();
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }
}
