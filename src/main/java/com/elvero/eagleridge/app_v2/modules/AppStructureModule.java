/*
 * Exposes login and app-structure actions to the React Native layer. setLoginData passes a
 * non-empty login map to LoginManager and does not navigate. switchCompany sends the same kind of
 * map to JavaScript as an "onLoginRecieved" event, logs in with it, then restarts the main app
 * activity in a new task. setAdminTabActive records the admin-tab state in AdminManager. When the
 * foreground activity is exactly the app activity class, it also asks that activity to refresh its
 * admin-tab handling on the UI thread.
 */
package com.elvero.eagleridge.app_v2.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elvero.eagleridge.app_v2.activities.ReactBaseActivity;
import com.elvero.eagleridge.app_v2.logic.LoginManager;
import com.elvero.eagleridge.app_v2.logic.ReactManager;
import com.elvero.eagleridge.app_v2.utils.Utils;
import com.elvero.eagleridge.base.managers.admin.AdminManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.HashMap;

import org.json.JSONObject;

public class AppStructureModule extends BaseModule{

    public AppStructureModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AppStructureModule";
    }

    @ReactMethod
    public void setLoginData(ReadableMap data) {
        final Activity activity = getCurrentActivity();
        // The conversion result is checked before use: if it is null or empty, LoginManager is
        // never called and the request is dropped without any error reaching JavaScript.
        HashMap<String, Object> extraData = (HashMap<String, Object>) Utils.toMap(data);

        if(extraData != null && !extraData.isEmpty()) {
            JSONObject userData = new JSONObject(extraData);
            LoginManager.getInstance().onLogin(userData, null, activity);
        }
    }

    @ReactMethod
    public void switchCompany(ReadableMap data) {
        final Activity activity = getCurrentActivity();
        HashMap<String, Object> extraData = (HashMap<String, Object>) Utils.toMap(data);

        HashMap<String, Object> defaultData = new HashMap<>();
        // Wrapping the map under "data" means JS listeners receive { data: ... }, the same shape
        // loginPinCodeUser in KioskModule emits. The event goes out before LoginManager processes
        // the login.
        defaultData.put("data", extraData);

        WritableNativeMap appData = Arguments.makeNativeMap(defaultData);
        ReactManager.getInstance().sendEvent("onLoginRecieved", appData);

        // Uses the application context when no activity is present, as KioskModule does.
        final Context context = activity != null ? activity : getReactApplicationContext();
        JSONObject userData = new JSONObject(extraData);
        LoginManager.getInstance().onLogin(userData, null, context);

        // FLAG_ACTIVITY_NEW_TASK is required because context may be the application context, and
        // Android will not start an activity from a non-Activity context without it. The current
        // activity is finished so it does not stay on the back stack.
        Intent intent = new Intent(context, ReactBaseActivity.getAppActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (activity != null) {
            activity.finish();
        }

        context.startActivity(intent);
    }

    @ReactMethod
    public void setAdminTabActive(final boolean isAdminTabActive) {

        AdminManager.getInstance().setIsAdminTabActive(isAdminTabActive);

        final Activity currentActivity = getCurrentActivity();

        // The class must match exactly, so a subclass of the app activity class is not refreshed,
        // and the cast below only runs after this check. The refresh is posted with runOnUiThread
        // because React methods are not called on the main thread.
        if(currentActivity != null && currentActivity.getClass().equals(ReactBaseActivity.getAppActivityClass())) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ReactBaseActivity) currentActivity).handleAdminTabState();
                }
            });
        }
    }
}
