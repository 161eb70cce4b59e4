/*
 * Applies an app language. Sets the layout direction for right-to-left languages, sets the JVM
 * default locale and returns a context whose resources use that locale. From Android N a new
 * configuration context is built; on older versions the given context's resources are updated in
 * place and the same context is returned. Callers must use the returned context.
 */
package com.elvero.eagleridge.app_v2.logic;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.elvero.eagleridge.base.utils.LocaleUtils;

import java.util.Locale;

public class LocaleManager {
    /**
     * Two-letter language codes; both Hebrew codes, "iw" and "he", are listed.
     */
    public static final String[] RESOURCE_SUPPORTED_LANGUAGES = {
            "en",
            "iw",
            "ru",
            "he",
            "es",
            "ru",
            "fr",
            "pt",
            "gr"
    };

    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResources(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);

        // Returns a new context; the passed context's resources are not updated.
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private static Context updateResourcesLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }

        // Changes the resources of the given context in place, which is why that same context is
        // returned.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }


    // region Members
    private volatile static LocaleManager instance = null;
    //endregion

    //region Singleton

    public static LocaleManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LocaleManager();
                    instance.init();
                }
            }
        }

        return instance;
    }


    public Context setLocale(Context context, String language) {
        // Only "iw", "ar" and "he" count as right to left; language must be non-null. Example:
        // "he" gives isRTL true, "fr" gives false.
        boolean isRTL = language.equals("iw") || language.equals("ar") || language.equals("he");

        LocaleUtils.setI18nUtilDirection(context, isRTL);
        LocaleUtils.forceLayoutDirection(context, isRTL);

        final Locale locale = new Locale(language);
        // The default locale applies to the whole process, for example to formatting that takes no
        // explicit locale.
        Locale.setDefault(locale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context = updateResources(context, locale);
        } else {
            context = updateResourcesLegacy(context, locale);
        }

        return context;
    }

    //endregion // Singleton

    //region Construction

    private void init() {
    }

    private LocaleManager() {
        // private constructor
    }
    //endregion // Construction
}
