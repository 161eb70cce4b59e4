/*
 * Application class that starts the app-wide services when the process starts: crash reporting,
 * messaging, native library loading, activity-lifecycle logging, theme-dependent managers,
 * analytics and location. When the theme has no client name, initMainAppMembers stops early and
 * leaves the managers, the custom exception handler and analytics uninitialised. Outside
 * development builds, or when a user is logged in, the external libraries start at once; otherwise
 * they wait for afterSelectServerAndThemeInDevelopmentMode. Static accessors share a files manager
 * and a learning-path manager across the process, and HandleCriticalError sends any activity back
 * to the splash screen.
 */
package com.elvero.eagleridge.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.bugsnag.android.Bugsnag;
import com.elvero.eagleridge.app_v2.activities.SplashActivity;
import com.elvero.eagleridge.app_v2.logic.AnalyticsManager;
import com.elvero.eagleridge.app_v2.logic.FencesManager;
import com.elvero.eagleridge.app_v2.logic.ReactManager;
import com.elvero.eagleridge.app_v2.logic.chat_notifications.ChatNotificationsManager;
import com.elvero.eagleridge.app_v2.logic.data_notifications.DataNotificationsManager;
import com.elvero.eagleridge.app_v2.utils.ApplicationHolder;
import com.elvero.eagleridge.base.managers.FilesManager;
import com.elvero.eagleridge.base.managers.GeoLocation.GeoLocationManager;
import com.elvero.eagleridge.base.managers.MobiCookieManager;
import com.elvero.eagleridge.base.managers.PreferencesDataManager;
import com.elvero.eagleridge.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.eagleridge.base.managers.UserDataManager;
import com.elvero.eagleridge.base.managers.WorkingLearningPathManager;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.soloader.SoLoader;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.intercom.reactnative.IntercomModule;

import java.io.File;

public class MainApplication extends Application implements Application.ActivityLifecycleCallbacks, ReactApplication {
    /**
     * These static instances are created in initMainAppMembers and stay null if it returns before
     * reaching them.
     */
    private static FilesManager mFilesManager;
    /**
     * Stays null in development builds and until initGoogleAnalytics runs; every analytics method
     * returns early while it is null.
     */
    private static Tracker mGoogleAnalyticsTracker;
    private static WorkingLearningPathManager mWorkingLearningPathManager;
    private AnalyticsManager mAnalyticsManager;
    /**
     * The React instance manager comes from the ReactManager singleton rather than being built by
     * this host.
     */
    public final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public ReactInstanceManager getReactInstanceManager() {
            return ReactManager.getInstance().getReactInstanceManager(getApplication());
        }
    };

    /**
     * The body is empty, so the call at the end of onCreate only has the effect of evaluating its
     * argument, which fetches the React instance manager.
     */
    private static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {
    }

    /**
     * Keeps whichever default handler exists when it is constructed, logs the throwable, then
     * passes it to that handler so normal crash handling still follows. It is installed after
     * Bugsnag.start, so the handler it keeps is the one set at that point.
     */
    public static class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
        private Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();

        @Override
        public void uncaughtException(Thread thread, Throwable th) {
            Log.e("Tag", "uncaughtException", th);
            th.printStackTrace();
            this.defaultUEH.uncaughtException(thread, th);
        }
    }

    /**
     * Returns null until initMainAppMembers has got past the client-name check.
     */
    public static FilesManager filesManager() {
        return mFilesManager;
    }

    public static WorkingLearningPathManager workingLearningPathManager() {
        return mWorkingLearningPathManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationHolder.setApplication(this);
        Bugsnag.start(this);
        IntercomModule.initialize(this, "YOUR_INTERCOM_API_KEY", "YOUR_INTERCOM_APP_ID");
        // SoLoader must be set up before React Native loads its native libraries.
        SoLoader.init(this, false);
        // Lets AppCompat load vector drawables from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        registerActivityLifecycleCallbacks(this);
        initMainAppMembers();
        runGoogleMapsHotfixPatch();
        this.mAnalyticsManager = new AnalyticsManager(this);
        registerActivityLifecycleCallbacks(this.mAnalyticsManager);
        this.mAnalyticsManager.register();
        initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
    }

    // Deletes the cached Google Maps zoom tables file once
    private void runGoogleMapsHotfixPatch() {
        try {
            // The "fixed" key in a private preferences file records that the deletion ran.
            // contains() is tested rather than the value, and the key is written even when
            // delete() returns false because the file is absent, so the delete is tried at most
            // once.
            SharedPreferences sharedPreferences = getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE);
            if (!sharedPreferences.contains("fixed")) {
                new File(getFilesDir(), "ZoomTables.data").delete();
                sharedPreferences.edit().putBoolean("fixed", true).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
    }

    private void initMainAppMembers() {
        String themeClientName = ThemeDataSourceManager.getInstance(this).themeClientName(this);
        try {
            // Enables cookies for file-scheme URLs; catching Throwable means even an Error here is
            // printed and startup continues.
            CookieManager.setAcceptFileSchemeCookies(true);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // The cookie manager singleton is created before the client-name check, so it exists even
        // when the rest of setup is skipped.
        MobiCookieManager.getInstance();
        if (themeClientName == null) {
            Log.e("MainApplication", "No client name had been received");
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());
        PreferencesDataManager.Initialize(this);
        UserDataManager.Initialize(this);
        FencesManager.Initialize(this);
        ChatNotificationsManager.Initialize(this);
        DataNotificationsManager.Initialize(this);
        if (mFilesManager == null) {
            mFilesManager = new FilesManager();
        }
        if (mWorkingLearningPathManager == null) {
            mWorkingLearningPathManager = new WorkingLearningPathManager();
        }
        boolean initNow = true;
        // The && means isUserLoggedin is checked only in development builds. Example:
        // is_development true and no user gives initNow false, so analytics and location wait for
        // afterSelectServerAndThemeInDevelopmentMode.
        boolean isDevelopmentWithoutUser = getResources().getBoolean(R.bool.is_development) && !isUserLoggedin();
        if (isDevelopmentWithoutUser) {
            initNow = false;
        }
        initExternalLibs(initNow);
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return this.mReactNativeHost;
    }

    public void afterSelectServerAndThemeInDevelopmentMode() {
        initExternalLibs(true);
    }

    /**
     * In a development build both initFlurry and initGoogleAnalytics return at once, so on the
     * delayed development path only initGPS takes effect.
     */
    private void initExternalLibs(boolean initNow) {
        if (!initNow) {
            return;
        }
        initFlurry();
        initGoogleAnalytics();
        initGPS();
    }

    /**
     * Skipped in development builds; otherwise logs a launch event right after init.
     */
    private void initFlurry() {
        if (getResources().getBoolean(R.bool.is_development)) {
            return;
        }
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.logEvent("Lanuch App");
    }

    private void initGoogleAnalytics() {
        // Skipped in development builds and whenever a tracker already exists, so at most one
        // tracker is made per process. Hits are sent from the local store every 120 seconds, and
        // the tracker reports exceptions, collects the advertising id and tracks activities on its
        // own.
        if (getResources().getBoolean(R.bool.is_development) || mGoogleAnalyticsTracker != null) {
            return;
        }
        GoogleAnalytics instance = GoogleAnalytics.getInstance(this);
        instance.setLocalDispatchPeriod(120);
        mGoogleAnalyticsTracker = instance.newTracker("YOUR_GA_TRACKING_ID");
        mGoogleAnalyticsTracker.enableExceptionReporting(true);
        mGoogleAnalyticsTracker.enableAdvertisingIdCollection(true);
        mGoogleAnalyticsTracker.enableAutoActivityTracking(true);
    }

    /**
     * Sends up to three separate screen-view hits, one per theme value, on custom dimensions 2, 3
     * and 4, and a null value skips only its own hit. Example: app name and client name set but
     * company code null gives two hits.
     */
    public void googleAnalyticsSendData() {
        if (mGoogleAnalyticsTracker == null) {
            return;
        }
        ThemeDataSourceManager themeDataSourceManager = ThemeDataSourceManager.getInstance(this);
        String themeAppName = themeDataSourceManager.themeAppName(this);
        if (themeAppName != null) {
            mGoogleAnalyticsTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(2, themeAppName).build());
        }
        String companyCode = themeDataSourceManager.companyCode(this);
        if (companyCode != null) {
            mGoogleAnalyticsTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(3, companyCode).build());
        }
        String themeClientName = themeDataSourceManager.themeClientName(this);
        if (themeClientName == null) {
            return;
        }
        mGoogleAnalyticsTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(4, themeClientName).build());
    }

    private void initGPS() {
        // Passes the application context rather than an activity.
        GeoLocationManager.getInstance().init(getApplicationContext());
    }

    /**
     * Starts SplashActivity from the failing activity and then finishes that activity, so the
     * failing screen is removed from the back stack.
     */
    public static void HandleCriticalError(Activity activity) {
        activity.startActivity(new Intent(activity, SplashActivity.class));
        Log.e("MainApplication", "redirect to splashscreen activity - Critical Error");
        activity.finish();
    }

    public static void RemoveUserDataFromPref() {
        PreferencesDataManager.getInstance().ClearSharedPref();
    }

    /**
     * The screen name stays on the tracker, so it applies to later hits as well as the app-view
     * hit sent here.
     */
    public void googleAnalyticsSetScreenName(String screenName) {
        if (mGoogleAnalyticsTracker == null) {
            return;
        }
        mGoogleAnalyticsTracker.setScreenName(screenName);
        mGoogleAnalyticsTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * A user counts as logged in when user id, first key and second key are all non-empty, or when
     * a non-empty login token exists. Example: empty user id with token "abc" gives true; all
     * three set with a null token gives true; any one empty with a null or empty token gives
     * false.
     */
    public boolean isUserLoggedin() {
        UserDataManager userDataManager = UserDataManager.getInstance();
        boolean isMissingCredentials = userDataManager.getUserId().isEmpty() || userDataManager.getLoginFirstKeyStr().isEmpty() || userDataManager.getLoginSecondKeyStr().isEmpty();
        boolean hasLoginToken = (userDataManager.getLoginToken() == null || userDataManager.getLoginToken().isEmpty()) ? false : true;
        if (isMissingCredentials && !hasLoginToken) {
            return false;
        }
        return true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Log.d("MainApplication", "onActivityCreated: " + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d("MainApplication", "onActivityStarted: " + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d("MainApplication", "onActivityResumed: " + activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d("MainApplication", "onActivityPaused: " + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d("MainApplication", "onActivityStopped: " + activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Log.d("MainApplication", "onActivitySaveInstanceState: " + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d("MainApplication", "onActivityDestroyed: " + activity);
    }
}
