package com.elvero.eagleridge.base.managers.ThemeDataSourceManager;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.base.managers.ImagesManager;
import com.elvero.eagleridge.base.managers.PreferencesDataManager;
import com.elvero.eagleridge.base.networking.Contracts.ThemeData;

/**
 * Process-wide singleton over one ThemeDataSource. Every accessor returns null, false or 0 while
 * no data source exists.
 */
public class ThemeDataSourceManager {
    private String ONE_APP_FOR_ALL_NOTIFY_NAME = "oneappforall";

    private ThemeDataSourceManager() {

    }

    /**
     * The context passed on the first call decides everything. If it is null, the instance is
     * still created without a data source, and later calls never run init again.
     */
    public static ThemeDataSourceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ThemeDataSourceManager.class) {
                if (instance == null) {
                    // Published only after init, so no other thread sees it without its data
                    // source.
                    ThemeDataSourceManager manager = new ThemeDataSourceManager();

                    manager.init(context);
                    instance = manager;
                }
            }
        }

        return instance;
    }

    private void init(Context context) {
        if (context == null) {
            return;
        }

        mAppDataSource = new ThemeDataSource();
    }

    /**
     * Replaces the data source with a fresh one. This drops the cached logo and the in-memory
     * ThemeData (invite link, registration flag) but leaves the stored preferences. A null context
     * keeps the current source.
     */
    public void developmentModeConvertFromThemeToOneAppForAll(Context context) {
        init(context);
    }

    /**
     * Check if app operates in OneAppForAll mode.
     * @param context Context of activity
     * @return True if app operates in OneAppForAll mode.
     *         False if app operates in Theme mode or an in error occurs
     */
    public boolean isOneAppForAll(Context context) {
        if (mAppDataSource == null) {
            return false;
        }

        return mAppDataSource.isOneAppForAll(context);
    }

    /**
     * Check if app operates in Kiosk mode.
     * @param context Context of activity
     * @return True if app operates in Kiosk mode.
     *         False if app operates in non-Kiosk mode or an in error occurs.
     */
    public boolean isKiosk(Context context) {
        if (mAppDataSource == null) {
            return false;
        }

        return mAppDataSource.isKiosk(context);
    }

    /**
     * Get name of type of whitelabel that the app will work with.
     * @param context Context of activity
     * @return "OneAppForAll", or null if error occurs.
     */
    public String themeTypeName(Context context) {
        if (mAppDataSource == null) {
            return null;
        }

        return mAppDataSource.themeTypeName(context);
    }

    /**
     * Get name of the application, according to the whitelabel.
     * @param context Context of activity
     * @return Application name, or null if error occurs.
     */
    public String themeAppName(Context context) {
        if (mAppDataSource == null) {
            return null;
        }

        return mAppDataSource.themeAppName(context);
    }

    /**
     * Get name of the client that the app was customized for.
     * @param context Context of activity
     * @return Clients name, or null if error occurs.
     */
    public String themeClientName(Context context) {
        if (mAppDataSource == null) {
            return null;
        }

        return mAppDataSource.themeClientName(context);
    }

    /**
     * Get URL of client's server.
     * @param context Context of activity
     * @return URL of server, or null if error occurs.
     */
    public String themeServerUrl(Context context) {
        if (mAppDataSource == null) {
            return null;
        }

        return mAppDataSource.themeServerUrl(context);
    }

    public String themeBiServerUrl(Context context) {
        if (mAppDataSource == null) {
            return null;
        }

        return mAppDataSource.themeBiServerUrl(context);
    }

    /**
     * Returns an empty string when no link was saved, and null only when there is no data source.
     */
    public String themeInviteLink() {
        if (mAppDataSource == null) {
            return null;
        }

        return mAppDataSource.getInviteLink();
    }

    public boolean themeWhiteLabelRegistrationEnabled() {
        if (mAppDataSource == null) {
            return false;
        }

        return mAppDataSource.getWhitelabelRegistrationEnabled();
    }

    /**
     * Get locale that the app will work with.
     * @param context Context of activity
     * @return Locale, or null if error occurs.
     */
    public String themeLocale(Context context) {
        if (mAppDataSource == null) {
            return null;
        }

        return mAppDataSource.themeLocale(context);
    }

    /**
     * Save whitelabel data.
     * @param context   Context of activity
     * @param themeData New whitelabel data of the app
     */
    public void saveThemeData(Context context, ThemeData themeData, ImagesManager.OnDownloadImageListener listener) {
        if (mAppDataSource == null) {
            return;
        }

        mAppDataSource.saveThemeData(context, themeData, listener);
    }

    public void updateThemeValue(Context context, String key, String value) {
        if(mAppDataSource == null){
            return;
        }

        mAppDataSource.updateThemeValue(context, key, value);
    }

    /**
     * Get the app's theme logo.
     * @param context Context of activity
     * @return Theme logo bitmap, or null if error occurs.
     */
    public Bitmap themeLogo(Context context) {
        if (mAppDataSource == null) {
            return null;
        }

        return mAppDataSource.themeLogo(context);
    }

    public String themeLogoUrl(Context context){
        if (mAppDataSource == null) {
            return null;
        }
        return mAppDataSource.themeLogoUrl(context);
    }

    /**
     * Get the app's primary color.
     * @param context   Context of activity
     * @return          App's color
     */
    public int primaryColor(Context context) {
        if (mAppDataSource == null) {
            return 0;
        }

        return mAppDataSource.primaryColor(context);
    }

    /**
     * Save new logo from given bitmap, then sets it as app logo.
     * @param context   Context of activity
     * @param bitmap    Bitmap to save
     * @param listener  Listener to respond after operation finish
     */
    public void saveThemeLogo(Context context, Bitmap bitmap, ImagesManager.OnSaveImageListener listener) {

        if (mAppDataSource == null) {
            return;
        }

        mAppDataSource.saveThemeLogo(context, bitmap, listener);
    }

    public String companyCode(Context context) {
        if (mAppDataSource == null) {
            return null;
        }

        return mAppDataSource.companyCode(context);
    }

    /**
     * Get client name that the app was customized for for notify us
     * @param context   Context of activity
     * @return          Client name
     */
    public String notifyClientName(Context context) {
        if (mAppDataSource == null) {
            return null;
        }

        // Only used outside OneAppForAll mode. In that mode the fixed name is returned instead.
        String clientName = mAppDataSource.themeClientName(context);

        return isOneAppForAll(context) ? ONE_APP_FOR_ALL_NOTIFY_NAME : clientName;
    }

    /**
     * Clear out all theme data such as name, URLs, etc.
     * If operates in OneAppForAll mode, keep that mode, and in development builds keep the server url
     * @param context   Context of activity
     */
    public void clear(Context context) {
        if (mAppDataSource == null) {
            return;
        }

        // Both values must be read before clear() wipes the preferences. serverUrl may be the
        // resource fallback rather than a stored value.
        boolean isOneAppForAll = isOneAppForAll(context);
        String serverUrl = themeServerUrl(context);

        mAppDataSource.clear(context);

        if (isOneAppForAll) {
            // Written back because ClearSharedPref removed it. Without this, mode detection would
            // rely on the resource flag alone.
            PreferencesDataManager.getInstance().setCommonPrefBool("isOneAppForAll", true);

            if (context.getResources().getBoolean(R.bool.is_development)) {
                // Writing the server URL to preferences here makes it persist even if it was only
                // the resource default. A null or empty URL is ignored.
                updateThemeValue(context, "PREF_OAFL_SERVER_URL", serverUrl);
            }
        }
    }

    private static volatile ThemeDataSourceManager instance;
    private ThemeDataSource mAppDataSource;
}
