/*
 * Exposes logout and login-token lookup to JavaScript. logout clears the session through
 * LoginManager, then opens SplashActivity on a fresh task, and only after that resolves the
 * promise.
 */
package com.elvero.eagleridge.app_v2.modules;

import android.content.Context;
import android.content.Intent;

import com.elvero.eagleridge.app_v2.activities.SplashActivity;
import com.elvero.eagleridge.app_v2.logic.LoginManager;
import com.elvero.eagleridge.base.managers.UserDataManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

public class LogoutModule extends BaseModule {

    public LogoutModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "LogoutModule";
    }

    @ReactMethod
    public void logout(Promise promise) {
        Context context = getReactApplicationContext();
        LoginManager.getInstance().logout(context);
        // Combining FLAG_ACTIVITY_NEW_TASK with FLAG_ACTIVITY_CLEAR_TASK removes every existing
        // activity in the task, so the user cannot go back into logged-in screens.
        Intent intent  = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // Resolves with null because callers only need to know that the call completed.
        promise.resolve(null);
    }

    @ReactMethod
    public void getLoginTokenPromise(Promise promise) {
        promise.resolve(UserDataManager.getInstance().getLoginToken());
    }
}
