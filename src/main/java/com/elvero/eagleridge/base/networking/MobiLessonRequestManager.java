/*
 * Sends the app's requests to the server's mobile endpoints: analytics hits and sessions, login,
 * user-became-active pings, and get and set of content objects on the client and admin paths. Most
 * public perform methods follow one order: build a parameter map from device info and singleton
 * managers, call onRequestStarted, queue the request through ConnectionHandler, then answer
 * through OnRequestListener with a result or an integer error code. A successful login replaces
 * the global AppData and copies user fields into UserDataManager and AdminManager. Object requests
 * run inside RetryableMethod and pass failures to OnError(context), and a successful set is
 * announced to React as an "onSetObject" event.
 */
package com.elvero.eagleridge.base.networking;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvero.eagleridge.app.MainApplication;
import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.logic.DeviceInfoManager;
import com.elvero.eagleridge.app_v2.logic.ReactManager;
import com.elvero.eagleridge.app_v2.utils.ApplicationHolder;
import com.elvero.eagleridge.app_v2.utils.TimeUtils;
import com.elvero.eagleridge.base.common.DataObjects.AppData;
import com.elvero.eagleridge.base.common.IContentResult;
import com.elvero.eagleridge.base.managers.PhoneNumberValidationDataManager;
import com.elvero.eagleridge.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.eagleridge.base.managers.UserDataManager;
import com.elvero.eagleridge.base.managers.admin.AdminManager;
import com.elvero.eagleridge.base.networking.Contracts.GetObjectResponse;
import com.elvero.eagleridge.base.networking.Contracts.LoginResponse;
import com.elvero.eagleridge.base.networking.exceptions.MobiException;
import com.elvero.eagleridge.base.networking.exceptions.UpdateRequiredException;
import com.elvero.eagleridge.base.utils.AppUtils;
import com.elvero.eagleridge.base.utils.JsonHandler;
import com.elvero.eagleridge.base.utils.LocaleUtils;
import com.elvero.eagleridge.base.utils.RetryableMethod;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles all Mobilesson requests
 */
public class MobiLessonRequestManager {

    /**
     * Relative path segments, each ending in a slash so they join by plain concatenation; for
     * example CLIENT_REQUESTS + LOGIN_REQUEST gives "Mobile/Client/Login/".
     */
    private static final String BASE_URL = "Mobile/";
    private static final String CLIENT_REQUESTS = BASE_URL + "Client/";
    private static final String ADMIN_REQUESTS = BASE_URL + "Admin/";
    private static final String LOGIN_REQUEST = "Login/";
    private static final String GET_OBJECT_REQUEST = "GetObject/";
    private static final String SET_OBJECT_REQUEST = "SetObject/";
    private static final String CREATE_SESSION = "CreateSession/";
    private static final String REPORT_EVENT = "ReportHit/";
    /**
     * Unlike the client and admin prefixes, KIOSK is not placed under BASE_URL, so the kiosk login
     * path is "Kiosk/User/Login/".
     */
    private static final String KIOSK = "Kiosk/";
    private static final String USER_BECAME_ACTIVE = "UserBecameActive/";

    /**
     * Body keys shared by several requests, so the server sees the same names in the login,
     * analytics and object payloads.
     */
    private static final String ACTION_KEY = "action";
    private static final String OBJECT_ID_KEY = "objectId";
    private static final String REQUEST_ID_KEY = "requestId";
    private static final String TYPE_KEY = "type";
    private static final String CODE_KEY = "code";
    private static final String DEVICE_ID_KEY = "deviceId";
    private static final String USER_ID_KEY = "userId";

    /**
     * Callbacks for one request. Callers receive onRequestStarted before the request is queued.
     * onRequestCompleted receives a LoginResponse, a GetObjectResponse, or null for analytics
     * calls. onRequestFailed receives an HTTP status, 426, or 0 when no status is known.
     */
    public interface OnRequestListener {

        void onRequestStarted();

        void onRequestCompleted(Object res);

        void onRequestFailed(int errorCode);
    }

    /**
     * Turns a Volley failure into the int given to onRequestFailed. If the server answered, its
     * status is used, so a 500 reply gives 500. If there is no response but the message matches
     * the IOException text for a missing authentication challenge (ignoring case), 401 is
     * returned. A null error, or any other failure without a response such as a timeout, gives 0.
     */
    private static int responseCodeFromVolleyError(VolleyError err) {
        int errorCode = 0;

        if (err != null && err.networkResponse != null) {
            errorCode = err.networkResponse.statusCode;
            if (err.networkResponse.data != null) {
                // The body bytes are decoded with the platform default charset and used only for
                // the log.
                Log.e("MobiLessonRequestManage", "****** Volley Error:" + new String(err.networkResponse.data));
            }
        } else if (err != null && err.getMessage() != null && err.getMessage().equalsIgnoreCase("java.io.IOException: No authentication challenges found")) {
            errorCode = 401;
            if (err != null && err.networkResponse != null && err.networkResponse.data != null) {
                Log.e("MobiLessonRequestManage", "****** Volley Error:" + new String(err.networkResponse.data));
            }
        }

        return errorCode;
    }

    /**
     * Builds a body of the form {deviceId, clientId, sessionId, type, hit:{...}} and posts it to
     * "Mobile/ReportHit/". Optional hit fields that are null or empty are left out, so a call with
     * only a page sends hit {clientHitStartTime, page} plus userId when one is known. A
     * JSONException from obj.put is thrown to the caller before the listener hears anything.
     */
    public static void performReportEventRequest(final Context context, String sessionId, String clientId, String hitType, String page, String category, String label, String value, final OnRequestListener listener) throws JSONException {
        Map<String, String> params = new HashMap<>();
        params.put(DEVICE_ID_KEY, DeviceInfoManager.getDeviceId(context));
        params.put("clientId", clientId);
        params.put("sessionId", sessionId);
        params.put(TYPE_KEY, hitType);

        Map<String, String> paramsHit = new HashMap<>();
        // Client time in epoch milliseconds, sent as a decimal string because every map value here
        // is a String.
        paramsHit.put("clientHitStartTime", String.valueOf(new Date().getTime()));

        if (!TextUtils.isEmpty(page)) {
            paramsHit.put("page", page);
        }

        if (!TextUtils.isEmpty(category)) {
            paramsHit.put("category", category);
        }

        if (!TextUtils.isEmpty(label)) {
            paramsHit.put("label", label);
        }

        if (!TextUtils.isEmpty(value)) {
            paramsHit.put("value", value);
        }

        // The userId goes inside the hit object here. performCreateSessionRequest puts it at the
        // top level instead, so each endpoint must keep its own layout.
        String userId = (UserDataManager.getInstance() != null) ? UserDataManager.getInstance().getUserId() : null;
        if (!TextUtils.isEmpty(userId)) {
            paramsHit.put(USER_ID_KEY, userId);
        }

        // The hit map is nested as a JSONObject rather than a string, so the server receives a
        // real sub-object.
        JSONObject obj = new JSONObject(params);
        obj.put("hit", new JSONObject(paramsHit));

        // The listener is notified only after the body is fully built, so a failing put leaves it
        // untouched.
        if (listener != null) {
            listener.onRequestStarted();
        }

        String requestUrl = String.format("%s%s", BASE_URL, REPORT_EVENT);

        ConnectionHandler.GetInstance(context).BI_AddJSONPostRequest(context, requestUrl, Request.Method.POST,
                obj, new Response.Listener<JSONObject>() {
                    // Success ignores the body contents and always passes null to the listener,
                    // because callers of the analytics requests receive no data.
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("MobiLessonRequestManage", "ReportEvent response: " + response.toString());
                        }catch (IllegalArgumentException e){

                        }
                        if (listener != null) {
                            listener.onRequestCompleted(null);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The listener gets the HTTP status, or 401 or 0, as worked out by
                        // responseCodeFromVolleyError.
                        int errorCode = responseCodeFromVolleyError(error);
                        if (listener != null) {
                            listener.onRequestFailed(errorCode);
                        }
                    }
                }, 3, 20000);
    }

    /**
     * Posts session metadata to "Mobile/CreateSession/" as {deviceId, clientId, sessionId,
     * userId?, session:{...}}. The parameter named type is what is sent as clientId. Like the hit
     * request, it reports null on success and a derived code on failure.
     */
    public static void performCreateSessionRequest(final Context context, String sessionId, String type, String page, final OnRequestListener listener) throws JSONException {
        Map<String, String> params = new HashMap<>();
        params.put(DEVICE_ID_KEY, DeviceInfoManager.getDeviceId(context));
        params.put("clientId", type);
        params.put("sessionId", sessionId);

        String userId = (UserDataManager.getInstance() != null) ? UserDataManager.getInstance().getUserId() : null;
        if (!TextUtils.isEmpty(userId)) {
            params.put(USER_ID_KEY, userId);
        }

        Map<String, String> paramsSession = new HashMap<>();
        // Start time in epoch milliseconds, built from the same Date source as clientHitStartTime,
        // so hits and sessions share one clock.
        paramsSession.put("clientSessionStartTime", String.valueOf(new Date().getTime()));
        paramsSession.put("timezone", TimeUtils.getSystemDeviceTimezone());
        paramsSession.put("version", context.getResources().getString(R.string.versionName));
        paramsSession.put("locale", LocaleUtils.getDeviceLocale());
        // The bundle id is a fixed literal and is not read from the Context, so it stays the same
        // on every build.
        paramsSession.put("bundleId", "com.elvero.eagleridge.app");
        paramsSession.put("model", Build.MODEL);
        paramsSession.put("brand", Build.BRAND);
        paramsSession.put("manufacture", Build.MANUFACTURER);
        paramsSession.put("os", "Android");
        paramsSession.put("osVersion", Build.VERSION.RELEASE);

        // Device metrics that come back null or empty are left out of the session.
        // screenResolution is always added, even when it is empty.
        if (!TextUtils.isEmpty(page)) {
            paramsSession.put("page", page);
        }

        // PhoneNumberValidationDataManager.getInstance() is used here without a null check, unlike
        // UserDataManager a few lines above.
        String carrier = PhoneNumberValidationDataManager.getInstance().getNetworkOperatorName(context);
        if (!TextUtils.isEmpty(carrier)) {
            paramsSession.put("carrier", carrier);
        }

        String ram = AppUtils.getRamSize(context);
        if (!TextUtils.isEmpty(ram)) {
            paramsSession.put("ram", ram);
        }

        String diskTotal = AppUtils.getDiskTotal();
        if (!TextUtils.isEmpty(diskTotal)) {
            paramsSession.put("diskTotal", diskTotal);
        }

        String diskCurrent = AppUtils.getDiskCurrentlyUsed();
        if (!TextUtils.isEmpty(diskCurrent)) {
            paramsSession.put("diskCurrent", diskCurrent);
        }

        paramsSession.put("screenResolution", AppUtils.getScreenResolution());

        JSONObject obj = new JSONObject(params);
        // The session map is nested as a sub-object, in the same way the hit map is nested in
        // performReportEventRequest.
        obj.put("session", new JSONObject(paramsSession));

        if (listener != null) {
            listener.onRequestStarted();
        }
        String requestUrl = String.format("%s%s", BASE_URL, CREATE_SESSION);

        ConnectionHandler.GetInstance(context).BI_AddJSONPostRequest(context, requestUrl, Request.Method.POST,
                obj, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("MobiLessonRequestManage", "CreateSession response: " + response.toString());
                        }catch (IllegalArgumentException e){

                        }
                        if (listener != null) {
                            listener.onRequestCompleted(null);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        int errorCode = responseCodeFromVolleyError(error);
                        if (listener != null) {
                            listener.onRequestFailed(errorCode);
                        }
                    }
                }, 3, 20000);
    }

    /**
     * Collects the login form as string pairs. Credentials come from UserDataManager. A kiosk
     * device token is added only in kiosk mode. The phone-verification trio is added only when a
     * code and a request id are both present. The hideLoader flag is sent under the key
     * shouldFireEvent as "true" or "false".
     */
    private static Map<String, String> prepareLoginPostData(Context context, boolean hideLoader) {
        // isKiosk returns a Boolean that is unboxed by the if below, so a null result would throw
        // there.
        Boolean isKiosk = ThemeDataSourceManager.getInstance(null).isKiosk(context);

        String loginFirstKeyStr;
        String loginSecondKeyStr;
        UserDataManager userDataManager;

        Map<String, String> loginKeys = new HashMap<>();
        userDataManager = UserDataManager.getInstance();

        loginFirstKeyStr = userDataManager.getLoginFirstKeyStr();
        loginSecondKeyStr = userDataManager.getLoginSecondKeyStr();

        if (isKiosk) {
            // adds 'deviceToken' field only in kiosk mode
            loginKeys.put("deviceToken", userDataManager.getKioskDeviceToken());
        }

        loginKeys.put("userName", loginFirstKeyStr);
        loginKeys.put("password", loginSecondKeyStr);
        // Fixed values: mobileType "2" and noSound "0" are sent on every login.
        loginKeys.put("mobileType", "2");
        loginKeys.put(DEVICE_ID_KEY, DeviceInfoManager.getDeviceId(context));
        loginKeys.put("version", context.getResources().getString(R.string.versionName));
        loginKeys.put("noSound", "0");
        // The country comes from the JVM default Locale and can be an empty string when the locale
        // has no region.
        loginKeys.put("countryCode", Locale.getDefault().getCountry());
        loginKeys.put("deviceLocale", LocaleUtils.getDeviceLocale());
        loginKeys.put("deviceTimezone", TimeUtils.getSystemDeviceTimezone());
        // String.valueOf of a boolean gives "true" or "false", the form every flag in this map
        // uses.
        loginKeys.put("is24HourFormat", String.valueOf(TimeUtils.is24HourFormat(context)));
        loginKeys.put("shouldFireEvent", String.valueOf(hideLoader));

        String code = PhoneNumberValidationDataManager.getInstance().getCode();
        String requestId = PhoneNumberValidationDataManager.getInstance().getRequestId();
        String type = PhoneNumberValidationDataManager.getInstance().getType();

        // type is sent with the pair even if it is empty, because only code and requestId are
        // checked. With code "1234", requestId "r1" and type null, all three keys are added and
        // type holds null.
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(requestId)) {
            loginKeys.put(TYPE_KEY, type);
            loginKeys.put(CODE_KEY, code);
            loginKeys.put(REQUEST_ID_KEY, requestId);
        }

        loginKeys.put("client", ThemeDataSourceManager.getInstance(context).themeClientName(context));

        return loginKeys;
    }

    /**
     * Copies the parsed login fields into the UserDataManager singleton and sets the admin-tab
     * flag. performLoginRequest calls it only after storing AppData and before notifying its
     * listener, so the listener already sees the new user state.
     */
    public static void updateUserDetailsFromServerResponse(LoginResponse res) {
        UserDataManager userManager = UserDataManager.getInstance();
        userManager.setUserId(res.getUserId());
        userManager.setLoginToken(res.getLoginToken());
        userManager.setToken(res.getToken());
        userManager.setUserName(res.getUserFullName());
        userManager.setUserPhoneNumber(res.getUserPhoneNumber());
        userManager.setUserType(res.getUserType());
        AdminManager.getInstance().setIsAdminTabActive(res.isAdminActive());
    }

    /**
     * Sends a GET to "Mobile/Client/UserBecameActive/" with no body params and empty callbacks, so
     * neither success nor failure is reported to anyone. The token is appended to the query string
     * as it is, with no encoding, and only when it is non-null and non-empty.
     */
    public static void performUserBecameActiveRequest(final Context context) {
        String requestUrl = String.format("%s%s", CLIENT_REQUESTS, USER_BECAME_ACTIVE);

        String token = UserDataManager.getInstance().getToken();
        if (token != null && !token.equals("")) {
            requestUrl += "?token=" + token;
        }

        Map<String, String> params = new HashMap<>();

        ConnectionHandler.GetInstance(context).AddJSONObjectRequest(context, requestUrl, Request.Method.GET, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, 0, 20000);
    }

    /**
     * Selects the login endpoint: kiosk devices get "Kiosk/User/Login/" and all others get
     * "Mobile/Client/Login/". String.format with a single "%s" just returns the joined string.
     */
    private static String getLoginUrl(Boolean isKiosk) {
        String requestUrl;
        // Change request based on kiosk or not
        if (isKiosk) {
            requestUrl = String.format("%s", KIOSK + "User/" + LOGIN_REQUEST);
        }
        else {
            requestUrl = String.format("%s%s", CLIENT_REQUESTS, LOGIN_REQUEST);
        }
        return requestUrl;
    }

    /**
     * Login flow: build the form, call onRequestStarted, post the JSON, then parse. On success
     * AppData and the user details are replaced and onRequestCompleted receives the LoginResponse.
     * On failure the listener gets a code and, for parse failures, the stored user data is
     * removed.
     */
    public static void performLoginRequest(final Context context, final OnRequestListener listener, final boolean hideLoader) throws JSONException {

        Map<String, String> params = prepareLoginPostData(context, hideLoader);

        if (listener != null) {
            listener.onRequestStarted();
        }


        JSONObject obj = new JSONObject(params);

        // The kiosk check is made again here, apart from the one in prepareLoginPostData, to pick
        // the URL; both read the same ThemeDataSourceManager.
        Boolean isKiosk = ThemeDataSourceManager.getInstance(null).isKiosk(context);
        String requestUrl = getLoginUrl(isKiosk);

        ConnectionHandler.GetInstance(context).AddJSONPostRequest(context, requestUrl, Request.Method.POST, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            LoginResponse res = JsonHandler.ParseLoginResponse(response);
                            // When the caller Activity is finishing or parsing yields null, the
                            // handler returns early. The listener then gets neither a completion
                            // nor a failure, and AppData and the user details stay as they were.
                            if (((context instanceof Activity) && ((Activity) context).isFinishing()) || res == null) {
                                Log.e("MobiLessonRequestManage", "caller activity has already finished");
                                return;
                            }

                            // The old AppData is cleared before the new instance is made from the
                            // raw response text, so AppData holds the whole login JSON and not
                            // only the LoginResponse fields.
                            AppData curr = AppData.get();
                            if (curr != null) {
                                curr.clear();
                            }

                            AppData.setInstance(response.toString());
                            updateUserDetailsFromServerResponse(res);

                            if (listener != null) {
                                listener.onRequestCompleted(res);
                            }

                        } catch (UpdateRequiredException e) {
                            // Reported with the server's code 426; the stored user data stays.
                            if (listener != null) {
                                listener.onRequestFailed(426);
                            }
                        } catch (JSONException e) {
                            // JSON and MobiException failures both report code 0 and also remove
                            // the stored user data.
                            if (listener != null) {
                                listener.onRequestFailed(0);
                            }
                            Log.d("MobiLessonRequestManage", "an json exception occured -    " + e);
                            MainApplication.RemoveUserDataFromPref();
                        } catch (MobiException e) {
                            if (listener != null) {
                                listener.onRequestFailed(0);
                            }
                            Log.d("MobiLessonRequestManage", "an exception occured -    " + e);
                            MainApplication.RemoveUserDataFromPref();
                        } catch (IllegalArgumentException e) {
                            Log.e("MobiLessonRequestManage", "cant cancel progressDialog");
                        }
                    }
                },new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Network failures report the derived HTTP code. Unlike the parse failures
                        // above, they keep the stored user data.
                        int errorCode = responseCodeFromVolleyError(error);
                        if (listener != null) {
                            listener.onRequestFailed(errorCode);
                        }
                    }

                }, 0, 20000);
    }

    /**
     * Admin version of performGetObjectRequest: same params and handling, but posts to
     * "Mobile/Admin/GetObject/". The params map is final so the anonymous Do can read it each time
     * Do runs.
     */
    public static void performAdminGetObjectRequest(final String objectId, final Context context, final OnRequestListener listener) {
        Log.d("MobiLessonRequestManage", "Performing get object request...");

        final Map<String, String> params = new HashMap<>();
        params.put(OBJECT_ID_KEY, objectId);
        params.put(ACTION_KEY, "getObject");


        // loading GUI
        if (listener != null) {
            // onRequestStarted sits outside Do, so running Do again does not repeat it, while each
            // failed run calls onRequestFailed.
            listener.onRequestStarted();
        }

        new RetryableMethod() {
            @Override
            public void Do() {
                String requestUrl = String.format("%s%s", ADMIN_REQUESTS, GET_OBJECT_REQUEST);

                ConnectionHandler.GetInstance(context).AddJSONObjectRequest(context, requestUrl, Request.Method.POST, params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    Log.d("MobiLessonRequestManage", "getObject resonse recived");
                                    // When the Activity is finishing, the response is dropped
                                    // before parsing and the listener is not called.
                                    if (((context instanceof Activity) && ((Activity) context).isFinishing())) {
                                        Log.e("MobiLessonRequestManage", "caller activity has already finished");
                                        return;
                                    }

                                    // A parse failure jumps to the JSONException branch, so
                                    // onRequestCompleted is reached only with a parsed
                                    // GetObjectResponse.
                                    GetObjectResponse res = JsonHandler.ParseGetObjectResponse(response);
                                    if (listener != null) {
                                        listener.onRequestCompleted(res);
                                    }
                                    Log.d("MobiLessonRequestManage", "finished with get game request");
                                } catch (JSONException e) {
                                    Log.d("MobiLessonRequestManage", "error parsing json-" + e.getMessage());

                                    // Like the network-error path below, the listener hears of the
                                    // failure before OnError offers a retry.
                                    if (listener != null) {
                                        listener.onRequestFailed(0);
                                    }
                                    OnError(context);
                                } catch (IllegalArgumentException e) {
                                    Log.e("MobiLessonRequestManage", "cant cancel progressDialog");
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network errors always report 0 here rather than the HTTP status
                                // that responseCodeFromVolleyError would give.
                                Log.d("MobiLessonRequestManage", "error on request-" + error.getMessage());
                                if (listener != null) {
                                    listener.onRequestFailed(0);
                                }
                                OnError(context);
                            }
                        }, 3, 3000 * 1);
            }
        }.Do();
    }

    /**
     * Posts {objectId, action:"getObject"} to "Mobile/Client/GetObject/" and hands the parsed
     * GetObjectResponse to the listener. Parse and network failures both report 0 and then call
     * OnError(context).
     */
    public static void performGetObjectRequest(final String objectId, final Context context, final OnRequestListener listener) {
        Log.d("MobiLessonRequestManage", "Performing get object request...");

        final Map<String, String> params = new HashMap<>();
        params.put(OBJECT_ID_KEY, objectId);
        params.put(ACTION_KEY, "getObject");


        // loading GUI
        if (listener != null) {
            listener.onRequestStarted();
        }

        new RetryableMethod() {
            @Override
            public void Do() {
                String requestUrl = String.format("%s%s", CLIENT_REQUESTS, GET_OBJECT_REQUEST);

                ConnectionHandler.GetInstance(context).AddJSONObjectRequest(context, requestUrl, Request.Method.POST, params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    Log.d("MobiLessonRequestManage", "getObject resonse recived");
                                    if (((context instanceof Activity) && ((Activity) context).isFinishing())) {
                                        Log.e("MobiLessonRequestManage", "caller activity has already finished");
                                        return;
                                    }

                                    // The response is parsed only after the finishing check, so a
                                    // closed screen never triggers parsing work.
                                    GetObjectResponse res = JsonHandler.ParseGetObjectResponse(response);
                                    if (listener != null) {
                                        listener.onRequestCompleted(res);
                                    }
                                    Log.d("MobiLessonRequestManage", "finished with get game request");
                                } catch (JSONException e) {
                                    Log.d("MobiLessonRequestManage", "error parsing json-" + e.getMessage());

                                    if (listener != null) {
                                        listener.onRequestFailed(0);
                                    }
                                    OnError(context);
                                } catch (IllegalArgumentException e) {
                                    Log.e("MobiLessonRequestManage", "cant cancel progressDialog");
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("MobiLessonRequestManage", "error on request-" + error.getMessage());
                                if (listener != null) {
                                    listener.onRequestFailed(0);
                                }
                                OnError(context);
                            }
                        }, 3, 3000 * 1);
            }
        }.Do();
    }

    /**
     * Stores a content result on the server. When objId is null or empty, nothing is sent and
     * nothing is reported. There is no listener, so the only success signal is the React
     * "onSetObject" event.
     */
    public static void performSetObjectRequest(final Context context, final String objId, final IContentResult res) {

        if (objId != null && !objId.isEmpty()) {

            Log.d("MobiLessonRequestManage", "Performing set object request...");

            // objectId and action are put into the very map that getResponseParams returns, so
            // they override any entries that already use those keys.
            final Map<String, String> params = res.getResponseParams();

            params.put(OBJECT_ID_KEY, objId);
            params.put(ACTION_KEY, "setObject");

            new RetryableMethod() {
                @Override
                public void Do() {
                    // The URL is built inside Do, so each run of Do posts to the same
                    // "Mobile/Client/SetObject/" path with the same params.
                    String requestUrl = String.format("%s%s", CLIENT_REQUESTS, SET_OBJECT_REQUEST);

                    ConnectionHandler.GetInstance(context).AddJSONObjectRequest(context, requestUrl, Request.Method.POST, params,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.d("MobiLessonRequestManage", "setObject retuened - " + response.toString());

                                    try {
                                        // The response is parsed first, so React hears of the
                                        // completion only when the server saved it. objId must
                                        // parse as a decimal int. NumberFormatException is an
                                        // IllegalArgumentException, so a non-numeric id lands in
                                        // the first catch and logs the progress-dialog message. In
                                        // that case no React event is sent.
                                        JsonHandler.ParseSetObjectResponse(response);
                                        MobiLessonRequestManager.sendReactOnSetObjectEvent(Integer.parseInt(objId), true);
                                    } catch (IllegalArgumentException e) {
                                        Log.e("MobiLessonRequestManage", "cant cancel progressDialog");
                                    } catch (Exception e) {
                                        if (e.getMessage() != null) {
                                            Log.e("MobiLessonRequestManage", "Faild to set object: " + e.getMessage());
                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A network failure sends no React event, and OnError(context)
                                    // receives the failure.
                                    Log.e("MobiLessonRequestManage", "an error has occured with the request (volley error) = " + error.getMessage());
                                    OnError(context);
                                }
                            }, 3, 3000 * 1);
                }
            }.Do();

        }
    }

    /**
     * Emits {contentId, completed} to JavaScript. The call shown in this class always passes true.
     * If React has no current context yet, for example before the JS bundle loads, the event is
     * dropped without notice.
     */
    public static void sendReactOnSetObjectEvent(int objectId, boolean success) {
        WritableMap retParams = Arguments.createMap();
        retParams.putInt("contentId", objectId);
        retParams.putBoolean("completed", success);

        // The React instance manager is taken from the Application and not from a caller Context,
        // so this works from any callback thread's view of the app.
        ReactInstanceManager reactInstanceManager = ReactManager.getInstance().getReactInstanceManager(ApplicationHolder.getApplication());
        ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
        if (reactContext != null) {
            sendComplexParams(reactContext, "onSetObject", retParams);
        }
    }

    /**
     * Emits through RCTDeviceEventEmitter, so JavaScript listeners registered under eventName
     * receive params as a plain object.
     */
    private static void sendComplexParams(ReactContext reactContext,
                                          String eventName,
                                          WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

}
