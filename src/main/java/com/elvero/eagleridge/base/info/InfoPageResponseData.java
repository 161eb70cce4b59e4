/*
 * Holds the HTML content and settings from an info-page server response; setSettings turns a JSON
 * object into the string map that InfoContent merges into its Info.
 */
package com.elvero.eagleridge.base.info;

import com.elvero.eagleridge.base.networking.Contracts.GetKnowladgeObjectResponseData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoPageResponseData extends GetKnowladgeObjectResponseData {
    private String mContent;
    private Map<String, String> mSettings;

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setSettings(JSONObject settings) {
        // Each call starts a fresh map, dropping any earlier settings.
        mSettings = new HashMap<>();
        Iterator<String> iter = settings.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            String value = null;
            try {
                value = settings.getString(key);
            } catch (JSONException e) {
                // A key whose value could not be read is still stored, with a null value.
                e.printStackTrace();
            }
            mSettings.put(key, value);
        }
    }

    public Map<String, String> getSettings() {
        // Null until setSettings has run.
        return mSettings;
    }

    /**
     * The given name is discarded; nothing is stored.
     */
    public void setName(String name) {

    }
}
