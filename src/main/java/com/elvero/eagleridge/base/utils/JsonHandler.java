/*
 * Turns server JSON responses into the contract objects and raises the errors the server reports.
 * ParseLoginResponse reads the numeric code through getResponseCode and maps it to success,
 * UpdateRequiredException or JSONException, then fills a LoginResponse and passes it an adjusted
 * theme object. ParseGetObjectResponse and ParseSetObjectResponse instead treat any error key as a
 * failure. Static tables map the server's availability and component-type strings to enum values.
 */
package com.elvero.eagleridge.base.utils;

import android.util.Log;

import com.elvero.eagleridge.base.common.Availablity;
import com.elvero.eagleridge.base.common.DataObjects.ComponentType;
import com.elvero.eagleridge.base.info.InfoPageResponseData;
import com.elvero.eagleridge.base.networking.Contracts.GetObjectResponse;
import com.elvero.eagleridge.base.networking.Contracts.LoginResponse;
import com.elvero.eagleridge.base.networking.exceptions.MobiException;
import com.elvero.eagleridge.base.networking.exceptions.UpdateRequiredException;

import java.util.Dictionary;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHandler
{
    /**
     * Keys are case-sensitive server values, so LearningPath keeps its capitals. Hashtable rejects
     * null keys, so any lookup needs a non-null string.
     */
    private static final Dictionary<String, ComponentType.Type> COMPONENTS_TYPES;
    private static final Dictionary<String, Availablity.State> AVAILABILITY_STATES = new Hashtable<>();
    static
    {
        AVAILABILITY_STATES.put("available", Availablity.State.Available);
        AVAILABILITY_STATES.put("unavailable", Availablity.State.Unavailable);
        AVAILABILITY_STATES.put("complete", Availablity.State.Completed);

        COMPONENTS_TYPES = new Hashtable<>();
        COMPONENTS_TYPES.put("dashboard", ComponentType.Type.dashboard);
        COMPONENTS_TYPES.put("chat", ComponentType.Type.chat);
        COMPONENTS_TYPES.put("container", ComponentType.Type.container);
        COMPONENTS_TYPES.put("LearningPath", ComponentType.Type.LearningPath);
    }

    public static LoginResponse ParseLoginResponse(JSONObject response) throws JSONException, MobiException
    {
        // Only the keys are logged: the values hold the session and login tokens and the phone
        // number.
        if(response != null){
            Log.d("JsonHandler","****** Response:"+ response.names());
        }

        // A missing or non-integer code reads as 0, which counts as success just like 200.
        int errorNumber = getResponseCode(response);
        switch (errorNumber)
        {
            // 426 is checked before any field is read, so an outdated app gets
            // UpdateRequiredException rather than a partly filled LoginResponse.
            case 426:
                throw new UpdateRequiredException();
            case 0:
            case 200:
                break;
            default:
                // Any other code fails with the server's error text. getString throws its own
                // JSONException when the error key is absent.
                throw new JSONException(response.getString("error"));
        }

        LoginResponse loginResponse = new LoginResponse();
        // optString returns an empty string for a missing key, so these fields are never null when
        // read back.
        loginResponse.setToken(response.optString("token"));
        loginResponse.setUserId(response.optString("userId"));
        loginResponse.setFullName(response.optString("fullname"));
        loginResponse.setLoginToken(response.optString("loginToken"));

        JSONObject userInfo = response.optJSONObject("userInfo");
        // The phone number and the admin flag keep their defaults, null and false, when their
        // objects are missing.
        if (userInfo != null) loginResponse.setUserPhoneNumber(userInfo.optString("phoneNumber"));

        JSONObject adminTab = response.optJSONObject("adminTab");
        if (adminTab != null) loginResponse.setIsAdminTabActive(adminTab.optBoolean("isActive"));

        // theme stays null when the key is absent; getJSONObject throws if theme is present but is
        // not an object.
        JSONObject theme = response.has("theme") ? response.getJSONObject("theme") : null;
        JSONObject companyInfo = response.optJSONObject("companyInfo");
         String companyCode = null;
		String companyID = null;
         // optString gives an empty string rather than null, so whenever companyInfo exists both
         // values are non-null and get written into theme, possibly as empty strings.
         if (companyInfo != null) {
             companyCode = companyInfo.optString("companyCode");
			 companyID = companyInfo.optString("company");
		 }
         // The copied keys companyId and company_code are the ones ThemeData reads into
         // themeClientName and themeCompanyCode, so this step must run before setTheme.
         if (theme != null) {
             if(companyID != null) theme.put("companyId", companyID);
             if(companyCode != null) theme.put("company_code", companyCode);
         }

        loginResponse.setTheme(theme);
		loginResponse.setUserType(response.optString("userType"));
        return loginResponse;
    }

    public static boolean CheckIfError(JSONObject response)
    {
        // Only the key's presence counts and its value is not checked, so even an empty error
        // string fails the parse.
        return response.has("error");
    }

    public static GetObjectResponse ParseGetObjectResponse(JSONObject response) throws JSONException
    {
        if(CheckIfError(response))
            throw new JSONException(response.getString("error"));

        GetObjectResponse getObjectResponse = new GetObjectResponse();

        // getInt throws JSONException when objectId is missing or not numeric, so the response
        // must carry it.
        getObjectResponse.setObjectId(response.getInt("objectId"));

        if(response.has("infoPage"))
        {
            // InfoPageResponseData is stored as the Data payload, which requires it to be a
            // GetKnowladgeObjectResponseData subtype.
            InfoPageResponseData infoPageResponseData = new InfoPageResponseData();
            JSONObject infoPage = response.getJSONObject("infoPage");
            // content and name are required and throw when missing; settings is optional.
            infoPageResponseData.setContent(infoPage.getString("content"));
            infoPageResponseData.setName(infoPage.getString("name"));
            if(infoPage.has("settings"))
            {
                JSONObject settings = infoPage.getJSONObject("settings");
                if(settings != null) {
                    infoPageResponseData.setSettings(settings);
                }
            }
            getObjectResponse.setData(infoPageResponseData);
        }
        return getObjectResponse;
    }

    /**
     * Success carries no data, so the method only throws a JSONException with the error text when
     * the response has an error key.
     */
    public static void ParseSetObjectResponse(JSONObject response) throws JSONException {
        if(CheckIfError(response))
            throw new JSONException(response.getString("error"));
    }

    public static int getResponseCode(JSONObject response) throws JSONException
    {
        // Starts at 0, so an absent code means success to ParseLoginResponse.
        int errorCode = 0;
        try {
            if(response.has("code")) errorCode = response.getInt("code");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return errorCode;
    }
}
