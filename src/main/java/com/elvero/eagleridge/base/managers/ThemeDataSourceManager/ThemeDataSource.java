/*
 * Stores and reads the app's theme settings: logo, colours, names, server URLs, locale and company
 * code. saveThemeData writes the received values into shared preferences through
 * PreferencesDataManager and starts the logo download through ImagesManager. The getters read
 * those preferences back and fall back to bundled resources when a key is absent or empty. The
 * logo bitmap is cached in mThemeLogo, and clear removes the preferences, the stored logo file and
 * that cache.
 */
package com.elvero.eagleridge.base.managers.ThemeDataSourceManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.base.managers.ImagesManager;
import com.elvero.eagleridge.base.managers.PreferencesDataManager;
import com.elvero.eagleridge.base.networking.Contracts.ThemeData;

import java.net.MalformedURLException;

public class ThemeDataSource {
    /**
     * Cached logo bitmap, set by saveThemeLogo or by the first themeLogo call and reset to null by
     * clear.
     */
    private Bitmap mThemeLogo;

    ThemeDataSource() {

    }

    /**
     * A null themeData returns before anything changes. Null or empty fields are skipped by
     * saveThemeDataInPrefManager, so an older stored value for that key stays in place.
     */
    public void saveThemeData(Context context, ThemeData themeData, ImagesManager.OnDownloadImageListener listener) {
        if (themeData == null) {
            return;
        }
        mThemeData = themeData;

        try {
            ImagesManager.getInstance(context);
            // A false return is reported to the listener as a failed download, while a
            // MalformedURLException is only printed. In both cases the preferences below are still
            // written.
            if(!ImagesManager.saveImageFromURL(context, themeData.themeLogoUrl, listener)) {
                if (listener != null) {
                    listener.onDownloadImageFailed(themeData.themeLogoUrl);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        saveThemeDataInPrefManager("PREF_OAFL_THEME_LOGO_URL", themeData.themeLogoUrl);
        saveThemeDataInPrefManager("PREF_OAFL_PRIMARY_COLOR", themeData.themePrimaryColor);
        saveThemeDataInPrefManager("PREF_OAFL_SECONDARY_COLOR", themeData.themeSecondaryColor);
        saveThemeDataInPrefManager("PREF_OAFL_SERVER_URL", themeData.themeServerURL);
        saveThemeDataInPrefManager("PREF_OAFL_CLIENT_NAME", themeData.themeClientName);
        saveThemeDataInPrefManager("PREF_OAFL_APP_NAME", themeData.themeAppName);
        saveThemeDataInPrefManager("PREF_OAFL_COMPANEY_URL", themeData.themeCompanyURL);

        String locale = themeData.themeLocale;
        // Java's Locale uses the older code "iw" for Hebrew, so "he" is stored as "iw" to match
        // it.
        if (locale != null && locale.equals("he")) {
            locale = "iw";
        }

        String companyCode = themeData.themeCompanyCode;
        if (companyCode != null) {
            // setCompanyCode checks only for null, so an empty company code would still be stored.
            setCompanyCode(companyCode);
        }

        saveThemeDataInPrefManager("PREF_OAFL_LOCALE", locale);
    }

    public void updateThemeValue(Context context, String key, String value) {
        // Every argument must be non-null and each string non-empty; context is checked but not
        // otherwise used.
        if (context == null || key == null || key.isEmpty() || value == null || value.isEmpty()) {
            return;
        }

        saveThemeDataInPrefManager(key, value);
    }

    public void saveThemeLogo(Context context, Bitmap bitmap, ImagesManager.OnSaveImageListener listener) {
        if (bitmap == null) {
            return;
        }

        // The file name comes from the stored logo URL, so that URL should be saved first; with no
        // stored URL the name is "theme_logo".
        String logoImageName = logoImageNameFromUrl(context);
        ImagesManager.getInstance(context);
        ImagesManager.saveImage(context, bitmap, logoImageName, listener);

        mThemeLogo = bitmap;
    }

    /**
     * Takes the text after the last slash, so "a/b/logo.png" gives "logo.png". A string with no
     * slash is kept whole, because lastIndexOf returns -1 and the substring starts at 0. The
     * result is null only when the stored URL is empty.
     */
    private String logoImageNameFromUrl(Context context) {
        String logoImageName = null;
        String urlStr = themeLogoUrl(context);

        if (urlStr != null && urlStr.length() > 0) {
            logoImageName = urlStr.substring(urlStr.lastIndexOf('/') + 1);
        }

        return logoImageName;
    }

    private void saveThemeDataInPrefManager(String prefKey, String themeVal) {
        if (prefKey == null || prefKey.isEmpty() || themeVal == null || themeVal.isEmpty()) {
            return;
        }

        PreferencesDataManager.getInstance().setCommonPrefString(prefKey, themeVal);
    }

    /**
     * A non-empty stored preference wins. Otherwise the string resource is used, unless resourceId
     * is 0, in which case null or the empty stored value is returned.
     */
    private String getThemeValue(Context context, String prefKey, int resourceId) {
        if (context == null || prefKey == null) {
            return null;
        }

        String val = null;
        PreferencesDataManager prefManager = PreferencesDataManager.getInstance();

        if (prefManager != null) {
            if (prefManager.isPrefExists(prefKey)) {
                val = prefManager.getCommonPrefString(prefKey);
            }
        }

        if ((val == null || val.isEmpty()) && resourceId != 0) {
            val = context.getResources().getString(resourceId);
        }

        return val;
    }

    /**
     * Returns 0 for a null context or key. An absent or empty stored value falls back to the
     * colour resource.
     */
    private int getColorThemeValue(Context context, String prefKey, int resourceId) {
        if (context == null || prefKey == null) {
            return 0;
        }

        String val = null;
        PreferencesDataManager dataManager = PreferencesDataManager.getInstance();

        if (dataManager != null) {
            if (dataManager.isPrefExists(prefKey)) {
                val = dataManager.getCommonPrefString(prefKey);
            }
        }

        if (val == null || val.isEmpty()) {
            return context.getResources().getColor(resourceId);
        } else {
            // The stored value must be a form Color.parseColor accepts, such as "#3F51B5". Any
            // other form falls back to the bundled colour.
            try {
                return Color.parseColor(val);
            } catch (IllegalArgumentException e) {
                return context.getResources().getColor(resourceId);
            }
        }
    }

    public int primaryColor(Context context) {
        return getColorThemeValue(context, "PREF_OAFL_PRIMARY_COLOR", R.color.primary_color);
    }

    /**
     * The cached bitmap is returned first. Otherwise the logo file is loaded, the bundled drawable
     * is used if that fails, and the result is cached, so saveThemeData alone does not change what
     * this returns.
     */
    public Bitmap themeLogo(Context context) {
        Bitmap bmp;
        if(mThemeLogo != null){
            return mThemeLogo;
        }
        String logoImageName = logoImageNameFromUrl(context);
        ImagesManager.getInstance(context);
        bmp = ImagesManager.loadBitmap(context, logoImageName);
        if(bmp == null) {
            bmp = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.theme_logo)).getBitmap();
        }
        mThemeLogo = bmp;
        return bmp;
    }

    public String themeLogoUrl(Context context) {
        String urlStr = getThemeValue(context, "PREF_OAFL_THEME_LOGO_URL", 0);

        // With no stored URL this gives "theme_logo", which also becomes the logo file name.
        return urlStr == null ? "theme_logo" : urlStr;
    }

    public String themeAppName(Context context) {
        return getThemeValue(context, "PREF_OAFL_APP_NAME", R.string.app_name);
    }

    public String themeClientName(Context context) {
        return getThemeValue(context, "PREF_OAFL_CLIENT_NAME", R.string.client_name);
    }

    public String themeServerUrl(Context context) {
        return getThemeValue(context, "PREF_OAFL_SERVER_URL", R.string.server_url);
    }

    public String themeBiServerUrl(Context context) {
        return getThemeValue(context, "PREF_OAFL_BI_SERVER_URL", R.string.bi_server_url);
    }

    /**
     * The bundled flag and the stored preference are ORed, so a stored false cannot turn off a
     * bundled true.
     */
    public boolean isKiosk(Context context) {
        if (context == null) {
            return false;
        }

        boolean isKiosk = false;
        PreferencesDataManager prefManager = PreferencesDataManager.getInstance();

        if (prefManager != null) {
            if (prefManager.isPrefExists("isKiosk")) {
                isKiosk = prefManager.getCommonPrefBool("isKiosk");
            }
        }

        return context.getResources().getBoolean(R.bool.is_kiosk) || isKiosk;
    }

    /**
     * Same OR rule as isKiosk: either the resource flag or the stored preference enables the mode.
     */
    public boolean isOneAppForAll(Context context) {
        if (context == null) {
            return false;
        }

        boolean isOneAppForAll = false;
        PreferencesDataManager prefManager = PreferencesDataManager.getInstance();

        if (prefManager != null) {
            if (prefManager.isPrefExists("isOneAppForAll")) {
                isOneAppForAll = prefManager.getCommonPrefBool("isOneAppForAll");
            }
        }

        return context.getResources().getBoolean(R.bool.is_one_app_for_all) || isOneAppForAll;
    }

    public String themeTypeName(Context context) {
        // The result is the same constant for any context.
        return "OneAppForAll";
    }

    public String themeLocale(Context context) {
        return getThemeValue(context, "PREF_OAFL_LOCALE", R.string.locale);
    }

    /**
     * Only null is ignored.
     */
    public void setCompanyCode(String companyCode) {
        if (companyCode == null) {
            return;
        }

        PreferencesDataManager.getInstance().setCommonPrefString("PREF_COMPANY_CODE_KEY_STR", companyCode);
    }

    public String companyCode(Context context) {
        return getThemeValue(context, "PREF_COMPANY_CODE_KEY_STR", 0);
    }

    public void clear(Context context) {
        // The name is read before the preferences are cleared; afterwards the URL would be gone
        // and the name would become "theme_logo".
        String logoImageName = logoImageNameFromUrl(context);

        PreferencesDataManager.getInstance().ClearSharedPref();
        ImagesManager.deleteImage(context, logoImageName);
        mThemeLogo = null;
    }

    /**
     * Reads the last ThemeData passed to saveThemeData on this instance, not the preferences, and
     * gives "" when none is held.
     */
    public String getInviteLink() {
        if( mThemeData != null && mThemeData.themeInviteLink != null){
            return mThemeData.themeInviteLink;
        }
        return "";
    }

    /**
     * Gives false when no ThemeData is held or its flag is null.
     */
    public boolean getWhitelabelRegistrationEnabled() {
        if( mThemeData != null && mThemeData.themeWhitelabelRegistrationEnabled != null){
            return mThemeData.themeWhitelabelRegistrationEnabled;
        }
        return false;
    }

    /**
     * Kept only in memory and set by saveThemeData; the invite link and the registration flag are
     * read from it.
     */
    private ThemeData mThemeData;
}
