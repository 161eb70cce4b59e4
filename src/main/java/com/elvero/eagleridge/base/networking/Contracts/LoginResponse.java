/*
 * Mutable holder for one login result, filled field by field by JsonHandler.ParseLoginResponse and
 * read back through the getters. Theme parsing goes through setTheme to the base class, so
 * getThemeData reflects the last theme passed in.
 */
package com.elvero.eagleridge.base.networking.Contracts;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse extends LoginBaseResponse
{
    /**
     * Session token from the response key token; it is separate from mLoginToken, which comes from
     * the key loginToken.
     */
    private String mToken;

    private String mUserId;

    private String mUserType;
 	
    private String mUserPhoneNumber;
 	
    private String mUserFullName;
 	
    private String mLoginToken;
 	
    /**
     * Read back through isAdminActive; it stays false when the response has no adminTab object,
     * because the parser only calls the setter when that object exists.
     */
    private boolean mIsAdminTabActive;

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        mUserPhoneNumber = userPhoneNumber;
    }

    public void setUserType(String userType)
    {
        mUserType = userType;
    }

    public void setFullName(String fullName) {
        mUserFullName = fullName;
    }

	public void setLoginToken(String loginToken) {
		mLoginToken = loginToken;
	}
 	
    public void setIsAdminTabActive(boolean activeAdminTab) {
        mIsAdminTabActive = activeAdminTab;
    }

    /**
     * Delegates to the protected parseTheme so that code outside the class hierarchy can set the
     * theme.
     */
    public void setTheme(JSONObject theme) throws JSONException
    {
        parseTheme(theme);
    }

    public String getUserPhoneNumber() {
        return mUserPhoneNumber;
    }

	public String getUserFullName() {
		return mUserFullName;
	}
 	
    public boolean isAdminActive() {
        return mIsAdminTabActive;
    }

	public String getUserType() {
		return mUserType;
	}

	public String getLoginToken() {
		return mLoginToken;
	}
}
