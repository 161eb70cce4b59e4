/*
 * Serializable base for login results that keeps the ThemeData built from the login response's
 * theme object; it stays null until parseTheme runs.
 */
package com.elvero.eagleridge.base.networking.Contracts;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBaseResponse implements Serializable
{
    private ThemeData mThemeData;

    /**
     * Each call replaces the previous theme; LoginResponse.setTheme is the public route into it.
     */
    protected void parseTheme(JSONObject themeJSON) throws JSONException {
        mThemeData = new ThemeData(themeJSON);
    }

    public ThemeData getThemeData()
    {
        return mThemeData;
    }
}
