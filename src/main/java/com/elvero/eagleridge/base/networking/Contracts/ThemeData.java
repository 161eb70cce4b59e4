/*
 * Branding and client settings built from the login response's theme object, with public fields
 * that callers read directly. The JSON constructor copies the known keys and leaves a field null
 * when its key is missing. The no-argument constructor leaves every field null.
 */
package com.elvero.eagleridge.base.networking.Contracts;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeData implements Serializable
{
    public String themeLogoUrl;
    public String themePrimaryColor;
    public String themeSecondaryColor;
    public String themeServerURL;
    public String themeClientName;
    public String themeAppName;
    public String themeCompanyURL;

    public String themeLocale;
    /**
     * Boxed, yet the JSON constructor always sets it and uses false when the key is missing.
     */
    public Boolean themeWhitelabelRegistrationEnabled;
    public String themeInviteLink;
    public String themeCompanyCode;

    public ThemeData()
    {}

    public ThemeData(JSONObject json) throws JSONException
    {
        themeLogoUrl = json.optString("logo", null);
        themePrimaryColor = json.optString("primary_color", null);
        themeSecondaryColor = json.optString("secondary_color", null);
        themeServerURL = json.optString("server_url", null);
        // Reads companyId, which JsonHandler.ParseLoginResponse copies in from companyInfo.company
        // before this constructor runs.
        themeClientName = json.optString("companyId", null);
        themeAppName = json.optString("app_name", null);
        themeCompanyURL = json.optString("company_url", null);
        themeLocale = json.optString("locale", null);
        String themeLoginValidationType = json.optString("loginValidationType", "username");
        String themeFooterText = json.optString("powered_by", null);
        // Filled from companyInfo.companyCode by the same copy in ParseLoginResponse.
        themeCompanyCode = json.optString("company_code", null);
        themeWhitelabelRegistrationEnabled = json.optBoolean("whitelabel_registration_enabled", false);
        themeInviteLink = json.optString("invite_link", null);
    }
}
