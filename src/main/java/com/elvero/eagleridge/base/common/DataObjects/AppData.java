/*
 * Process-wide singleton for the login JSON blob. The blob is also saved in preferences under
 * PREF_LOGIN_DATA_KEY_STR, so get() can rebuild the instance after the process restarts. Each
 * bundle method parses the blob with Gson into a map. It can merge push content into the map under
 * "pushContent" and wraps the result as the "data" entry of a Bundle. The deep-link flag is also
 * kept in preferences. clear() marks the instance stale so that the next setInstance replaces it.
 */
package com.elvero.eagleridge.base.common.DataObjects;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvero.eagleridge.app_v2.logic.local_reminders.RemindersManager;
import com.elvero.eagleridge.app_v2.utils.Utils;
import com.elvero.eagleridge.base.managers.PreferencesDataManager;
import com.elvero.eagleridge.base.managers.PushNotificationsDataManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.json.JSONException;

public class AppData {

    /**
     * volatile so the double-checked locking in setInstance publishes a fully constructed
     * instance.
     */
    private static volatile AppData mInstance;
    private String jsonBlob;
    /**
     * Set by clear(). Only setInstance checks it; get() tests for null alone, so after clear()
     * get() still returns the old instance until setInstance is called.
     */
    private static volatile boolean mIsCleared;

    private AppData(String jsonBlob) {
        this.jsonBlob = jsonBlob;
        // Persisting is skipped when the preferences manager is not yet available.
        if (jsonBlob != null && PreferencesDataManager.getInstance() != null) {
            PreferencesDataManager.getInstance().setCommonPrefString(
                    "PREF_LOGIN_DATA_KEY_STR",
                    jsonBlob);

        }
    }

    /**
     * Returns null when there is no instance and either the preferences manager is unavailable or
     * no blob is stored, because setInstance ignores null.
     */
    public static AppData get() {
        if (mInstance == null && PreferencesDataManager.getInstance() != null)
            setInstance(PreferencesDataManager
                    .getInstance()
                    .getCommonPrefString(
                            "PREF_LOGIN_DATA_KEY_STR"));
        return mInstance;
    }

    /**
     * Once an instance exists and has not been cleared, a new blob is ignored. For example,
     * setInstance("A") then setInstance("B") keeps A. After clear(), setInstance("B") replaces it
     * with B. init runs inside the lock before the cleared flag is reset.
     */
    public static void setInstance(String jsonBlob) {
        if (jsonBlob == null) { // can not initiate data;
            return;
        }

        if (mInstance == null || mIsCleared) {
            synchronized (AppData.class) {
                if (mInstance == null || mIsCleared) {
                    mInstance = new AppData(jsonBlob);
                    mInstance.init();
                    mIsCleared = false;

                }
            }
        }
    }


    public boolean isShouldDoDeepLinking() {
        return PreferencesDataManager.getInstance().getCommonPrefBool("PREF_SHOULD_DO_DEEP_LINKING", false);
    }

    public void removeShouldHandleDeepLink() {
        PreferencesDataManager.getInstance().setCommonPrefBool("PREF_SHOULD_DO_DEEP_LINKING", false);
    }

    public Bundle getComponentsBundle() {
        Gson gson = new Gson();
        // The blob is parsed again on every call, so the result always reflects the stored
        // jsonBlob.
        HashMap componentData = gson.fromJson(jsonBlob, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        Bundle bundle = new Bundle();
        bundle.putBundle("data", Utils.convertHashMapToBundle(componentData));

        return bundle;
    }

    public Bundle getComponentsWithPushContentDataBundle(Context context) {
        Gson gson = new Gson();
        HashMap componentData = gson.fromJson(jsonBlob, new TypeToken<HashMap<String, Object>>() {
        }.getType());

        // Push content is merged only when the deep-link flag is true. A JSONException leaves
        // pushContent null, so nothing is merged.
        if (isShouldDoDeepLinking()) {
            String pushContent = null;
            try {
                pushContent = getPushContent(context);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (pushContent != null) {

                HashMap pushContentMap = gson.fromJson(pushContent, new TypeToken<HashMap<String, Object>>() {
                }.getType());
                componentData.put("pushContent", pushContentMap);
                // Both payload keys are deleted so the push content is consumed once. The
                // deep-link flag itself stays set until removeShouldHandleDeepLink is called.
                PreferencesDataManager.getInstance().deleteSharedPref("PREF_SHOULD_DO_DEEP_LINKING_WITH_DATA_PAYLOAD");
                PreferencesDataManager.getInstance().deleteSharedPref("PREF_SHOULD_DO_DEEP_LINKING_WITH_REMINDER_ASSET_FLOW_DATA");
            }
        }

        Bundle bundle = new Bundle();
        bundle.putBundle("data", Utils.convertHashMapToBundle(componentData));

        return bundle;
    }

    public Bundle getComponentsWithPushContentDataBundle(Context context, String pushContent) {
        Gson gson = new Gson();
        HashMap componentData = gson.fromJson(jsonBlob, new TypeToken<HashMap<String, Object>>() {
        }.getType());

        // A null or empty string skips the merge. This overload never reads or changes
        // preferences.
        if(pushContent != null && !pushContent.isEmpty()){
                HashMap pushContentMap = gson.fromJson(pushContent, new TypeToken<HashMap<String, Object>>() {}.getType());
                componentData.put("pushContent", pushContentMap);
        }

        Bundle bundle = new Bundle();
        bundle.putBundle("data", Utils.convertHashMapToBundle(componentData));

        return bundle;
    }

    private String getPushContent(Context context) throws JSONException {
        // The stored payload takes priority. The reminder content is used when the payload is null
        // or empty.
        String pushContent=PreferencesDataManager.getInstance().getCommonPrefString("PREF_SHOULD_DO_DEEP_LINKING_WITH_DATA_PAYLOAD");
        if (TextUtils.isEmpty(pushContent)) {
            pushContent = RemindersManager.getInstance().getReminderContent();
        }
        return pushContent;
    }

    /**
     * Only marks the instance stale and clears push notification data. jsonBlob and the stored
     * preference are left as they are.
     */
    public void clear() {
        mIsCleared = true;
        PushNotificationsDataManager.getInstance().clear();
    }

    /**
     * Hook called once for each newly created instance, inside the lock.
     */
    public void init() {

    }
}
