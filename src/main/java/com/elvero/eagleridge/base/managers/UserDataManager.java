/*
 * Gives one shared access point for the signed-in user's stored values. Each value is read or
 * written through PreferencesDataManager's common string preferences under a fixed key.
 * getInstance returns null until Initialize has run, so startup code must call Initialize first.
 * Setting the user id also passes it to Flurry analytics.
 */
package com.elvero.eagleridge.base.managers;

import android.content.Context;

import com.elvero.eagleridge.base.common.DataObjects.UserType;
import com.flurry.android.FlurryAgent;

/**
 * Contains information about all user at the current time.
 */
public class UserDataManager {

    private static volatile UserDataManager instance = null;

    private UserDataManager() {
    }

    /**
     * Creates the instance once, under a lock. Later calls do nothing, whatever context they pass.
     */
    public static void Initialize(Context context) {
        if (instance == null) {
            synchronized (UserDataManager.class) {
                if (instance == null) {
                    instance = new UserDataManager();
                    instance.init(context);
                }
            }
        }
    }

    public static UserDataManager getInstance() {
        return instance;
    }

    public void init(Context context) {

    }

    /**
     * This class stores nothing here and does not keep the UserType object.
     */
    public void setUserType(String userType) {
        new UserType(userType);
    }


    public String getUserId() {
        return PreferencesDataManager.getInstance().getCommonPrefString("userId");
    }

    /**
     * Only a missing value reads as "Guest"; an empty stored string is returned as it is.
     */
    public String getUserFullName() {
        String fullName = PreferencesDataManager.getInstance().getCommonPrefString("PREF_USER_FULL_NAME_KEY_STR");
        if(fullName == null) {
            return "Guest";
        }
        return fullName;
    }

    public String getUserPhoneNumber() {
        return PreferencesDataManager.getInstance().getCommonPrefString("PREF_USER_PHONE_NUMBER_NAME_KEY_STR");
    }

    /**
     * Both null and empty read as null, so callers need only a null check.
     */
    public String getKioskDeviceToken() {
        String deviceToken = PreferencesDataManager.getInstance().getCommonPrefString("deviceToken");
        if (deviceToken == null || deviceToken.isEmpty()) {
            return null;
        }
        return deviceToken;
    }
    public void setLoginFirstKeyStr(String loginFirstKeyStr) {
        PreferencesDataManager.getInstance().setCommonPrefString("LOGIN_FIRST_KEY_STR", loginFirstKeyStr);
    }

    public void setLoginSecondKeyStr(String loginSecondKeyStr) {
        PreferencesDataManager.getInstance().setCommonPrefString("LOGIN_SECOND_KEY_STR", loginSecondKeyStr);
    }

    public String getLoginFirstKeyStr() {
        return PreferencesDataManager.getInstance().getCommonPrefString("LOGIN_FIRST_KEY_STR");
    }

    public String getLoginSecondKeyStr() {
        return PreferencesDataManager.getInstance().getCommonPrefString("LOGIN_SECOND_KEY_STR");
    }

    /**
     * The same id is stored locally and sent to Flurry, so the two stay matched.
     */
    public void setUserId(String userId) {
        PreferencesDataManager.getInstance().setCommonPrefString("userId", userId);
        FlurryAgent.setUserId(userId);
    }

    public void setUserName(String userName) {
        PreferencesDataManager.getInstance().setCommonPrefString("PREF_USER_FULL_NAME_KEY_STR", userName);
    }

    public void setUserPhoneNumber(String phoneNumber) {
        PreferencesDataManager.getInstance().setCommonPrefString("PREF_USER_PHONE_NUMBER_NAME_KEY_STR", phoneNumber);
    }

    /**
     * "token" and "loginToken" are separate keys, and setting one leaves the other unchanged.
     */
    public void setToken(String token) {
        PreferencesDataManager.getInstance().setCommonPrefString("token", token);
    }

    public String getToken() {
        return PreferencesDataManager.getInstance().getCommonPrefString("token");
    }

    public void setLoginToken(String loginToken) {
        PreferencesDataManager.getInstance().setCommonPrefString("loginToken", loginToken);
    }

    public void setKioskDeviceToken(String deviceToken) {
        PreferencesDataManager.getInstance().setCommonPrefString("deviceToken", deviceToken);
    }

    public String getLoginToken() {
        return PreferencesDataManager.getInstance().getCommonPrefString("loginToken");
    }

}
