/*
 * Fronts two SharedPreferences files, a common one and a development one, each named with the
 * theme type name as prefix and wrapped in a PrefManager. Initialize must run before getInstance
 * returns non-null. Every accessor goes through a PrefManager, and all methods except
 * setDevPrefBool use the common file. A few methods wrap fixed keys for the sound and content push
 * notification flags, each with its own default.
 */
package com.elvero.eagleridge.base.managers;

import android.content.Context;
import android.util.Log;

import com.elvero.eagleridge.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.eagleridge.base.utils.PrefManager;

import java.util.HashSet;

public class PreferencesDataManager {
	private static volatile PreferencesDataManager instance;
	
	private PrefManager mPrefManager;
	private PrefManager mPrefManagerDevelopment;
	
	private PreferencesDataManager() {
	}
	
	public static void Initialize(Context context) {
		if (instance == null) {
			synchronized (PreferencesDataManager.class) {
				if (instance == null) {
					instance = new PreferencesDataManager();
					instance.init(context);
				}
			}
		}
	}

	public static PreferencesDataManager getInstance() {
		return instance;
	}

	/**
	 * For a theme type name T the files are T_SharedPref_Common and T_SharedPref_Dev. The null
	 * checks mean that a second call, even with another context, keeps the PrefManagers made the
	 * first time.
	 */
	public void init(Context context) {
		ThemeDataSourceManager themeDataSourceManager = ThemeDataSourceManager.getInstance(context);

		if (mPrefManager == null) {
			mPrefManager = PrefManager.Initiate(context.getSharedPreferences(
					themeDataSourceManager.themeTypeName(context) + "_SharedPref_Common", Context.MODE_PRIVATE));
		}
		
		if (mPrefManagerDevelopment == null) {
			mPrefManagerDevelopment = PrefManager.Initiate(context.getSharedPreferences(
					themeDataSourceManager.themeTypeName(context) + "_SharedPref_Dev", Context.MODE_PRIVATE));
		}
	}

	public void setCommonPrefBool(String key, boolean value) {
		mPrefManager.setCommonPrefBool(key, value);
		Log.d("PreferencesDataManager",  "setCommonPrefBool: " + key + "->" + value);
	}
	
	public boolean getCommonPrefBool(String key) {
		return mPrefManager.getCommonPrefBool(key);
	}

	/**
	 * Logs the key and result at debug level, unlike the one-argument overload.
	 */
	public boolean getCommonPrefBool(String key, boolean defValue) {
		boolean res = mPrefManager.getCommonPrefBool(key, defValue);
		Log.d("PreferencesDataManager",  "getCommonPrefBool: " + key + "->" + res);
		return res;
	}
	
	public void setCommonPrefHashSet(String key, HashSet<String> set) {
		mPrefManager.setCommonPrefHashSet(key, set);
	}
	
	public HashSet<String> getCommonPrefHashSet(String key) {
		return mPrefManager.getCommonPrefHashSet(key);
	}
	
	public void setCommonPrefString(String key, String value) {
		mPrefManager.setCommonPrefString(key, value);
	}
	
	public String getCommonPrefString(String key) {
		return mPrefManager.getCommonPrefString(key);
	}
	
	public void setDevPrefBool(String key, boolean value) {
		// Goes through the dev PrefManager, so the value lands in the _SharedPref_Dev file, not
		// the common one.
		mPrefManagerDevelopment.setCommonPrefBool(key, value);
		Log.d("PreferencesDataManager",  "setDevPrefBool: " + key + "->" + value);
	}
	
	/**
	 * Touches only the common file; the dev file keeps its values.
	 */
	public void deleteSharedPref(String key) {
		mPrefManager.deleteSharedPref(key);
	}
	
	public boolean isPrefExists(String key) {
		return mPrefManager.isPrefExists(key);
	}

	/**
	 * Clears only the common file.
	 */
	public void ClearSharedPref() {
		mPrefManager.ClearSharedPref();
	}

	public boolean isSoundEnabled() {
		// True when the key has never been set.
		return mPrefManager.getCommonPrefBool("SOUND_ENABLED", true);
	}

	public void setDidReceiveNewContentPushNotification(boolean value) {
		mPrefManager.setCommonPrefBool("PREF_DID_RECEIVE_NEW_CONTENT_PUSH_NOTIFICATIONS", value);
	}

	public boolean getDidReceiveNewContentPushNotification() {
		// False until setDidReceiveNewContentPushNotification stores a value.
		return mPrefManager.getCommonPrefBool("PREF_DID_RECEIVE_NEW_CONTENT_PUSH_NOTIFICATIONS", false);
	}
}
