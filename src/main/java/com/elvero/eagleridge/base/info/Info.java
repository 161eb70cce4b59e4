/*
 * Stores an item's data string and a map of string settings on top of the shared Dataunit fields,
 * and derives two answers from those settings: whether the item is a redirect link and whether a
 * native OK button should show.
 */
package com.elvero.eagleridge.base.info;

import android.text.TextUtils;

import com.elvero.eagleridge.base.common.Availablity;
import com.elvero.eagleridge.base.common.DataObjects.Dataunit;

import java.util.Map;

public class Info extends Dataunit {
    private String mData;
    /**
     * Package-private so InfoContent can read keys such as "isAdminTab" and "stateId" directly.
     */
    Map<String, String> mSettings;

    public Info(String id, String name, Availablity.State state, int priority) {
        super(id, name, state, priority);
    }

    public Info(String id, String name, Availablity.State state, int priority, Map<String, String> settings) {
        super(id, name, state, priority);
        this.mSettings = settings;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        this.mData = data;
    }

    /**
     * The first call adopts the given map itself; later calls copy its entries in, overwriting
     * equal keys.
     */
    public void setSetting(Map<String, String> setting) {
        if (mSettings == null) {
            this.mSettings = setting;
        } else {
            this.mSettings.putAll(setting);
        }
    }

    public boolean isRedirectUrl() {
        final String type = mSettings.get("type");
        // The match ignores case; a missing or empty "type" gives false.
        return !TextUtils.isEmpty(type) && type.equalsIgnoreCase("redirectlink");
    }

    public boolean isShouldDisplayNativeOkButton() {
        if (mSettings == null) {
            return true;
        }

        if (!mSettings.containsKey("nativeOkButtonDisplay")) {
            return true;
        }

        // Only the exact value "disable" hides the button; having no settings or no such key means
        // the button is shown.
        return !mSettings.get("nativeOkButtonDisplay").equals("disable");
    }
}
