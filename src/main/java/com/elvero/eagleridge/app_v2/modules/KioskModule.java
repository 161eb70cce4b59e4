/*
 * Handles kiosk login flows from JavaScript. It reads and stores the kiosk device token through
 * UserDataManager. Logging in a pin-code user sends the login data to JS, passes it to
 * LoginManager and restarts the app activity. Switching kiosk users returns to SplashActivity.
 * Both navigation methods finish the current activity, when there is one, before starting the next
 * screen in a new task.
 */
package com.elvero.eagleridge.app_v2.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elvero.eagleridge.app_v2.activities.ReactBaseActivity;
import com.elvero.eagleridge.app_v2.activities.SplashActivity;
import com.elvero.eagleridge.app_v2.logic.LoginManager;
import com.elvero.eagleridge.app_v2.logic.ReactManager;
import com.elvero.eagleridge.app_v2.utils.Utils;
import com.elvero.eagleridge.base.managers.UserDataManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.HashMap;

import org.json.JSONObject;

public class KioskModule extends BaseModule {

    public KioskModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "KioskModule";
    }

    @ReactMethod
    public void getDeviceTokenPromise(Promise promise) {
        // Resolves directly with the stored token and has no reject path.
        promise.resolve(UserDataManager.getInstance().getKioskDeviceToken());
    }

    @ReactMethod
    public void setDeviceToken(String data) {
        UserDataManager.getInstance().setKioskDeviceToken(data);
    }

    @ReactMethod
    public void loginPinCodeUser(ReadableMap data) {

        final Activity activity = getCurrentActivity();
        HashMap<String, Object> extraData = (HashMap<String, Object>) Utils.toMap(data);

        // Wrapping under "data" gives JS listeners of "onLoginRecieved" the { data: ... } shape
        // that switchCompany in AppStructureModule also sends. The event goes out before
        // LoginManager runs.
        HashMap<String, Object> defaultData = new HashMap<>();
        defaultData.put("data", extraData);

        WritableNativeMap appData = Arguments.makeNativeMap(defaultData);
        ReactManager.getInstance().sendEvent("onLoginRecieved", appData);

        // Uses the application context when no activity is present, as switchKioskUser does.
        final Context context = activity != null ? activity : getReactApplicationContext();
        JSONObject userData = new JSONObject(extraData);
        LoginManager.getInstance().onLogin(userData, null, context);

        // FLAG_ACTIVITY_NEW_TASK is required because context may be the application context, which
        // cannot start an activity without it.
        Intent intent = new Intent(context, ReactBaseActivity.getAppActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (activity != null) {
            activity.finish();
        }
        context.startActivity(intent);
    }

    @ReactMethod
    public void switchKioskUser() {
        Activity activity = getCurrentActivity();
        Context context;
        // Unlike loginPinCodeUser, the fallback here is getReactApplicationContextIfActiveOrWarn,
        // which returns null when the React context is not active. That is why the guard below
        // exists; with no context, nothing happens.
        if(activity != null) { context = activity; } else { context = getReactApplicationContextIfActiveOrWarn(); }
        if(context != null) {
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(activity != null) {
                activity.finish();
            }
            context.startActivity(intent);
        }
    }
}
