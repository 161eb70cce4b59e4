/*
 * Builds and holds the app's single React Native instance manager and lets native code restart it
 * or emit events to JavaScript. getReactInstanceManager must run first: it lazily builds the
 * manager with autolinked packages, the app's own module package and CodePush, and caches it.
 * restart and the sendEvent overloads all work on that cached manager. The nested package lists
 * the native modules that JS can call into.
 */
package com.elvero.eagleridge.app_v2.logic;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.modules.AdminTransitionModule;
import com.elvero.eagleridge.app_v2.modules.AdminUpdatesModule;
import com.elvero.eagleridge.app_v2.modules.AdminUsersModule;
import com.elvero.eagleridge.app_v2.modules.AnalyticsModule;
import com.elvero.eagleridge.app_v2.modules.AndroidNativeModule;
import com.elvero.eagleridge.app_v2.modules.AppStructureModule;
import com.elvero.eagleridge.app_v2.modules.BackModule;
import com.elvero.eagleridge.app_v2.modules.ChatModule;
import com.elvero.eagleridge.app_v2.modules.CustomizeModule;
import com.elvero.eagleridge.app_v2.modules.DirectoryModule;
import com.elvero.eagleridge.app_v2.modules.FencesModule;
import com.elvero.eagleridge.app_v2.modules.GeoLocationModule;
import com.elvero.eagleridge.app_v2.modules.IndexLoadModule;
import com.elvero.eagleridge.app_v2.modules.KioskModule;
import com.elvero.eagleridge.app_v2.modules.LogoutModule;
import com.elvero.eagleridge.app_v2.modules.ProfileTransitionModule;
import com.elvero.eagleridge.app_v2.modules.RemindersModule;
import com.elvero.eagleridge.app_v2.modules.RestartModule;
import com.elvero.eagleridge.app_v2.modules.ShiftScheduleModule;
import com.elvero.eagleridge.app_v2.modules.SignupModule;
import com.elvero.eagleridge.app_v2.modules.TelephonyManagerModule;
import com.elvero.eagleridge.app_v2.modules.TimeClockModule;
import com.elvero.eagleridge.app_v2.modules.TransitionModule;
import com.elvero.eagleridge.app_v2.modules.UpdatesModule;
import com.elvero.eagleridge.app_v2.modules.WorkflowModule;
import com.elvero.eagleridge.app_v2.utils.ApplicationHolder;
import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.microsoft.codepush.react.CodePush;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReactManager {

    private ReactInstanceManager mReactInstanceManager;
    /**
     * Created by double-checked locking in getInstance, and init runs once inside the lock.
     */
    private static volatile ReactManager instance = null;

    private void init() {
    }

    private ReactManager() {
    }

    public static ReactManager getInstance() {
        if (instance == null) {
            synchronized (ReactManager.class) {
                if (instance == null) {
                    instance = new ReactManager();
                    instance.init();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first call builds the manager and uses the application argument. Later calls return
     * the cached manager whatever is passed. PackageList and the CodePush context come from
     * ApplicationHolder rather than from the argument.
     */
    public ReactInstanceManager getReactInstanceManager(Application application){
        if (mReactInstanceManager == null) {
            List<ReactPackage> packages = new PackageList(ApplicationHolder.getApplication()).getPackages();
            Context context = ApplicationHolder.getApplication().getApplicationContext();
            packages.add(new ConnecteamReactPackage());
            // CodePush gets its deployment key from a string resource, and false is passed as its
            // debug-mode flag.
            packages.add(new CodePush(context.getString(R.string.CodePushDeploymentKey), context, false));

            ReactInstanceManagerBuilder builder = ReactInstanceManager.builder();
            builder.setApplication(application);
            builder.setBundleAssetName("index.android.bundle");
            builder.setJSMainModulePath("index.android");
            // For Codepush, specify custom bundle url
            builder.setJSBundleFile(CodePush.getJSBundleFile());

            builder.addPackages(packages);
            // With developer support off, the manager loads a bundle file rather than connecting
            // to a packager dev server.
            builder.setUseDeveloperSupport(false);

            // The manager starts in BEFORE_CREATE and only moves forward when host lifecycle
            // callbacks reach it.
            builder.setInitialLifecycleState(LifecycleState.BEFORE_CREATE);
            mReactInstanceManager = builder.build();
        }
        return mReactInstanceManager;
    }

    public void restart() {
        // There is nothing to restart before the manager has been built.
        if (mReactInstanceManager == null) return;
        // The recreate is posted to the main looper because React Native requires
        // recreateReactContextInBackground to be called on the UI thread. Any exception it throws
        // is logged and swallowed there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    mReactInstanceManager.recreateReactContextInBackground();
                } catch (Exception ex) {
                    Log.d("ReactManager:restart", ex.toString());
                }
            }
        });
    }

    public void sendEvent(String eventName, WritableMap params) {
        // mReactInstanceManager is dereferenced without a null check, so getReactInstanceManager
        // must have been called first. A null current context, for example while JS is still
        // loading or during a restart, drops the event silently.
        ReactContext reactContext = mReactInstanceManager.getCurrentReactContext();
        if (reactContext == null) return;
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Emits the event with a null payload.
     */
    public void sendEvent(String eventName) {
        ReactContext reactContext = mReactInstanceManager.getCurrentReactContext();
        if (reactContext == null) return;
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, null);
    }

    /**
     * Sends a plain string payload instead of a map.
     */
    public void sendEvent(String eventName, String value) {
        ReactContext reactContext = mReactInstanceManager.getCurrentReactContext();
        if (reactContext == null) return;
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, value);
    }


    /**
     * React Native calls this package for each React context it creates, so a restart builds fresh
     * module instances bound to the new context.
     */
    public static class ConnecteamReactPackage implements ReactPackage {

        @Override
        public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
            // Contributes no custom native views, only modules.
            return Collections.emptyList();
        }

        @Override
        public List<NativeModule> createNativeModules(
                ReactApplicationContext reactContext) {

            // Adds 25 modules, each built with the same React context.
            List<NativeModule> modules = new ArrayList<>();
            modules.add(new TelephonyManagerModule(reactContext));
            modules.add(new TransitionModule(reactContext));
            modules.add(new AdminTransitionModule(reactContext));
            modules.add(new AdminUsersModule(reactContext));
            modules.add(new LogoutModule(reactContext));
            modules.add(new DirectoryModule(reactContext));
            modules.add(new ShiftScheduleModule(reactContext));
            modules.add(new BackModule(reactContext));
            modules.add(new ChatModule(reactContext));
            modules.add(new SignupModule(reactContext));
            modules.add(new RestartModule(reactContext));
            modules.add(new ProfileTransitionModule(reactContext));
            modules.add(new AnalyticsModule(reactContext));
            modules.add(new UpdatesModule(reactContext));
            modules.add(new AdminUpdatesModule(reactContext));
            modules.add(new AndroidNativeModule(reactContext));
            modules.add(new TimeClockModule(reactContext));
            modules.add(new WorkflowModule(reactContext));
            modules.add(new CustomizeModule(reactContext));
            modules.add(new IndexLoadModule(reactContext));
            modules.add(new FencesModule(reactContext));
            modules.add(new KioskModule(reactContext));
            modules.add(new RemindersModule(reactContext));
            modules.add(new AppStructureModule(reactContext));
            modules.add(new GeoLocationModule(reactContext));

            return modules;
        }

    }

}
