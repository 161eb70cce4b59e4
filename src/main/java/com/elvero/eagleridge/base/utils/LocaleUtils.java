/*
 * Chooses the app's language and layout direction. getLocale prefers the device language when
 * LocaleManager.RESOURCE_SUPPORTED_LANGUAGES lists it, then the theme's locale, then the device
 * language again. isRTL and the font helpers derive their answers from that choice. The direction
 * helpers apply a chosen direction to React Native's I18nUtil, to an activity's window or to a
 * single view.
 */
package com.elvero.eagleridge.base.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.core.os.ConfigurationCompat;

import com.elvero.eagleridge.app_v2.logic.LocaleManager;
import com.elvero.eagleridge.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.facebook.react.modules.i18nmanager.I18nUtil;

import java.util.Locale;

public class LocaleUtils
{

    public static String getDeviceLocale() {
        Configuration config = Resources.getSystem().getConfiguration();
        Locale deviceLocale = ConfigurationCompat.getLocales(config).get(0);
        // Only the language code of the first configured locale is returned, without the region.
        return deviceLocale.getLanguage();
    }

    public static String getFallbackLocale(Context context) {
        String locale = ThemeDataSourceManager.getInstance(context).themeLocale(context);
        // An empty or null theme locale falls back to the device language.
        if (!TextUtils.isEmpty(locale)) return  locale;
        return LocaleUtils.getDeviceLocale();
    }

    public static String getLocale(Context context) {
        String defaultLocale = LocaleUtils.getDeviceLocale();
        String targetLocale = LocaleUtils.getFallbackLocale(context);

        // The loop checks every entry without breaking, but any match yields the same value, the
        // device language. Example: device fr, theme he and supported en and he gives he; a device
        // set to en gives en.
        for (String langStr: LocaleManager.RESOURCE_SUPPORTED_LANGUAGES) {
            Locale locale = new Locale(langStr);
            if (locale.getLanguage().equals(defaultLocale))
                targetLocale = locale.getLanguage();
        }

        return targetLocale;
    }


    public static void setI18nUtilDirection(Context context, boolean rtl) {
        I18nUtil sharedI18nUtilInstance = I18nUtil.getInstance();
        // Only tells React Native's shared I18nUtil whether right-to-left is allowed; native views
        // are handled by the direction methods below.
        sharedI18nUtilInstance.allowRTL(context, rtl);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void forceLayoutDirection(Context context, boolean isRtl) {

        // setLayoutDirection exists from API 17, so older devices keep their current direction.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            return;

        // Only an Activity has a window to change, and any other context is ignored without error.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.getWindow().getDecorView().setLayoutDirection(isRtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void setViewLayoutDirection(Context context, View view) {
        // Unlike forceLayoutDirection, this method has no version check, so callers must run on
        // API 17 or later.
        view.setLayoutDirection(isRTL(context) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
    }

    public static boolean isRTL(Context context) {
        return isRTL(new Locale(getLocale(context)));
    }

    public static boolean isRTL(Locale locale) {
        String language = locale.getLanguage();
        // Hebrew is accepted as both iw and he because Locale can report either code for it;
        // Arabic is ar.
        return language.equals("iw") || language.equals("ar") || language.equals("he");
    }

    public static String getRegularFontFamilyAccordingToLocale (Context context) {
        // Returns asset paths: right-to-left locales get the Open Sans Hebrew face and all others
        // get Roboto.
        return LocaleUtils.isRTL(context) ? "fonts/opensanshebrew/OpenSansHebrew-Regular.ttf" : "fonts/RobotoTTF/Roboto-Regular.ttf";
    }

    public static String getBoldFontFamilyAccordingToLocale (Context context) {
        return LocaleUtils.isRTL(context) ? "fonts/opensanshebrew/OpenSansHebrew-Bold.ttf" : "fonts/RobotoTTF/Roboto-Bold.ttf";
    }
}
