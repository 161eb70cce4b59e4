/*
 * Keeps one shared instance that decides whether a user counts as logged in, turns a login
 * response into stored app and user state, and tears that state down on logout. onLogin parses the
 * JSON, replaces AppData with the raw response, reports to the listener, and copies the identity
 * fields into UserDataManager. It then saves any theme that came with the login and fires the
 * became-active request only when the user moves from logged out to logged in.
 * refreshReactLoginData forwards AppData's components bundle to the JS side through ReactManager.
 */
package com.elvero.eagleridge.app_v2.logic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.elvero.eagleridge.app.MainApplication;
import com.elvero.eagleridge.app_v2.logic.chat_notifications.ChatNotificationsManager;
import com.elvero.eagleridge.app_v2.logic.data_notifications.DataNotificationsManager;
import com.elvero.eagleridge.app_v2.logic.local_reminders.RemindersManager;
import com.elvero.eagleridge.app_v2.utils.ApplicationHolder;
import com.elvero.eagleridge.base.common.DataObjects.AppData;
import com.elvero.eagleridge.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.eagleridge.base.managers.UserDataManager;
import com.elvero.eagleridge.base.managers.admin.AdminManager;
import com.elvero.eagleridge.base.networking.Contracts.LoginResponse;
import com.elvero.eagleridge.base.networking.Contracts.ThemeData;
import com.elvero.eagleridge.base.networking.MobiLessonRequestManager;
import com.elvero.eagleridge.base.networking.exceptions.MobiException;
import com.elvero.eagleridge.base.networking.exceptions.UpdateRequiredException;
import com.elvero.eagleridge.base.utils.JsonHandler;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableNativeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {

    private static volatile LoginManager instance = null;


    private void init() {

    }

    private LoginManager() {

    }

    /**
     * Double-checked locking on the volatile field creates the instance once, and init runs inside
     * the lock only on that first creation.
     */
    public static LoginManager getInstance() {
        if(instance == null) {
            synchronized (LoginManager.class) {
                if(instance == null) {
                    instance = new LoginManager();
                    instance.init();
                }
            }
        }
        return instance;
    }

    public boolean isUserLoggedin() {
        UserDataManager userData = UserDataManager.getInstance();

        // True if any one of the three stored credential strings is empty.
        boolean usernameOrPasswordBlank = userData.getUserId().isEmpty() ||
                userData.getLoginFirstKeyStr().isEmpty() || userData.getLoginSecondKeyStr().isEmpty();

        boolean hasLoginToken = userData.getLoginToken() != null && !userData.getLoginToken().isEmpty();

        // A stored login token alone is enough to count as logged in. For example, an empty user
        // id with token "abc" gives true, and an empty user id with no token gives false.
        if (usernameOrPasswordBlank && !hasLoginToken) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Clears reminders (their ids are kept in the preferences that clearing the theme wipes), theme
     * (which removes the stored user data and keeps the OneAppForAll mode and a development build's
     * server), app data and both notification stores.
     */
    public void logout(Context context) {
        RemindersManager.getInstance().clearAllReminders(context);
        ThemeDataSourceManager.getInstance(context).clear(context);

        // AppData can be unset, so clear is only called on an existing instance.
        if (AppData.get() != null) {
            AppData.get().clear();
        }

        ChatNotificationsManager.getInstance().removeAllNotificationsAndEntries(context);
        DataNotificationsManager.getInstance().removeAllNotificationsAndEntries(context);
    }

    public void refreshReactLoginData() {
        // Unlike logout and onLogin, this call does not check AppData for null.
        Bundle componentsBundle = AppData.get().getComponentsBundle();

        // Only the "data" sub-bundle is checked, but the whole components bundle is converted and
        // sent below.
        if (componentsBundle.getBundle("data") == null) return; // no login data to send yet

        WritableNativeMap event = Arguments.makeNativeMap(componentsBundle);

        // ReactManager drops the event without error when no React context is running yet.
        ReactManager.getInstance().sendEvent("onLoginRecieved", event);
    }

    public void onLogin(JSONObject jsonObject, MobiLessonRequestManager.OnRequestListener onRequestListener, Context context) {

        try {
            // Parsing may throw JSONException, MobiException or UpdateRequiredException. The last
            // one reaches the listener as code 426 and keeps the stored user data.
            LoginResponse loginResponse = JsonHandler.ParseLoginResponse(jsonObject);

            // && binds tighter than ||, so this reads (finishing Activity) || (null response). A
            // null response also takes this branch and logs the same message, and the listener
            // gets no callback.
            if (context instanceof Activity && ((Activity) context).isFinishing() || loginResponse == null) {
                Log.e("LoginManager", "caller activity has already finished");
            } else {
                //Clear app data from the previous login
                if (AppData.get() != null) {
                    AppData.get().clear();
                }

                // The stored AppData is rebuilt from the full raw response, not from the parsed
                // LoginResponse.
                AppData.setInstance(jsonObject.toString());

                // The listener runs before the setters below, so any code it runs that reads
                // UserDataManager still sees the previous login's values.
                if (onRequestListener != null)
                    onRequestListener.onRequestCompleted(loginResponse);

                // This must be read before the setters below. Afterwards the new credentials would
                // make it false on every login, and the became-active request would never fire.
                final boolean wasLoggedOut = !LoginManager.getInstance().isUserLoggedin();

                UserDataManager.getInstance().setUserId(loginResponse.getUserId());
                UserDataManager.getInstance().setLoginToken(loginResponse.getLoginToken());
                UserDataManager.getInstance().setToken(loginResponse.getToken());
                UserDataManager.getInstance().setUserName(loginResponse.getUserFullName());
                UserDataManager.getInstance().setUserPhoneNumber(loginResponse.getUserPhoneNumber());
                UserDataManager.getInstance().setUserType(loginResponse.getUserType());

                AdminManager.getInstance().setIsAdminTabActive(loginResponse.isAdminActive());


                //Save the theme returned with the login
                if (loginResponse != null) {
                    if (loginResponse.getThemeData() != null) {
                        ThemeData themeData = loginResponse.getThemeData();
                        // Analytics data is sent only when the response carries theme data.
                        ThemeDataSourceManager.getInstance(null).saveThemeData(context, themeData, null);
                        ((MainApplication) ApplicationHolder.getApplication()).googleAnalyticsSendData();
                    }
                }

                //If the user just logged in
                if (wasLoggedOut && isUserLoggedin())
                    MobiLessonRequestManager.performUserBecameActiveRequest(context);
            }
        } catch (UpdateRequiredException eUpdate) {
            // The listener is told before anything else happens. Nothing is logged and no stored
            // data is removed.
            if (onRequestListener != null)
                onRequestListener.onRequestFailed(426);
        } catch (JSONException eJson) {
            // JSON and MobiException failures both report code 0, so the listener cannot tell them
            // apart. Both also wipe stored user data.
            if (onRequestListener != null)
                onRequestListener.onRequestFailed(0);

            Log.d("LoginManager", "an json exception occured -    " + eJson);
            MainApplication.RemoveUserDataFromPref();
        } catch (MobiException eMobi) {
            if (onRequestListener != null)
                onRequestListener.onRequestFailed(0);

            Log.d("LoginManager", "an exception occured -    " + eMobi);
            MainApplication.RemoveUserDataFromPref();
        } catch (IllegalArgumentException e) {
            // Only logged. The listener gets neither a completion nor a failure callback.
            Log.e("LoginManager", "cant cancel progressDialog");
        }
    }
}
