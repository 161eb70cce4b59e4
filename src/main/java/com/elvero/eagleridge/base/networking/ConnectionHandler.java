package com.elvero.eagleridge.base.networking;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.elvero.eagleridge.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.eagleridge.base.managers.UserDataManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ConnectionHandler
 * Basic connection handler to deal with requests to server.
 * The instance handler is thread safe and it is ok to send simultaneous requests
 */
public class ConnectionHandler {

    /**
     * Single shared handler. It is created lazily in GetInstance, and every request goes through
     * its one RequestQueue.
     */
    private static volatile ConnectionHandler mInstance;
    private RequestQueue requestQueue;

    private ConnectionHandler(Context context) {
        requestQueue = Volley.newRequestQueue(context);

        // Image loader with a cache that stores nothing
        new ImageLoader(requestQueue,
                new ImageLoader.ImageCache() {
                    @Override
                    public void putBitmap(String key, Bitmap bitmap) {
                    }

                    @Override
                    public Bitmap getBitmap(String key) {
                        return null;
                    }
                });
    }

    /**
     * Get an instance of the connection handler
     * @param context the context to connect with
     * @return an instance of the handler
     */
    public static ConnectionHandler GetInstance(Context context) {
        // Double-checked creation. The second null check inside the lock stops two threads that
        // both saw null from each building a queue.
        if (mInstance == null) {
            synchronized (ConnectionHandler.class) {
                if (mInstance == null) {
                    // The application context is kept, so the singleton does not hold on to the
                    // first caller's Activity.
                    mInstance = new ConnectionHandler(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * Create full url string for a server page
     * @param page the page on the server
     * @param context the context to build the url with
     * @return the full url of the page
     */
    public static String urlStringForPage(String page, Context context) {
        // The result is the theme server URL, then "/api/", then page. Base "B" with page "login"
        // gives "B/api/login". A base ending in "/" yields a double slash.
        String url = String.format("%s%s%s", ThemeDataSourceManager.getInstance(context).themeServerUrl(context), "/api/", page);
        Log.d("ConnectionHandler","******  Request url: "+url);
        return url;
    }

    /**
     * Create full URL string for a BI page
     * @param page the page on the BI server
     * @param context the context to build the url with
     * @return the full url of the page
     */
    private String urlStringForBiPage(String page, Context context) {
        // Same as urlStringForPage but with the BI base and "/bi/api/". Base "B" with page "stats"
        // gives "B/bi/api/stats".
        String url = String.format("%s%s%s", ThemeDataSourceManager.getInstance(context).themeBiServerUrl(context), "/bi/api/", page);
        Log.d("ConnectionHandler","******  Request url: "+url);
        return url;
    }

    /**
     * Send a JSON post request to the Business Intelligence servers.
     * @param context Context to create the url string with
     * @param page the page to send the request to
     * @param method Request type (not used, the request is always a POST)
     * @param paramsObject object with the params inside
     * @param responseListener listener to call on request success
     * @param errorListener listener to call if request fails
     * @param maxRetries Max number of retries
     * @param timeout Timeout
     * @throws JSONException
     */
    public void BI_AddJSONPostRequest(Context context, String page, int method,
                                   JSONObject paramsObject,
                                   Response.Listener<JSONObject> responseListener,
                                   Response.ErrorListener errorListener,
                                   int maxRetries, int timeout) throws JSONException {

        // A null paramsObject throws NullPointerException here, before any request is built.
        Log.d("ConnectionHandler","BI_AddJSONPostRequest: "+paramsObject.toString());


        // Volley's JsonObjectRequest sends a POST when given a non-null body. No token or
        // loginToken is added to BI requests.
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(this
                .urlStringForBiPage(page, context), paramsObject, responseListener, errorListener);
        // Timeout is in milliseconds. With the default backoff multiplier each retry doubles the
        // timeout: 5000 ms and 2 retries give attempts of 5000, 10000 and 20000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                timeout,
                maxRetries,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Send a JSON post request to the mobile app servers.
     * @param context Context to create the url string with
     * @param page the page to send the request to
     * @param method Request type (not used, the request is always a POST)
     * @param paramsObject object with the params inside
     * @param responseListener listener to call on request success
     * @param errorListener listener to call if request fails
     * @param maxRetries Max number of retries
     * @param timeout Timeout
     * @throws JSONException
     */
    public void AddJSONPostRequest(Context context, String page, int method,
                                        JSONObject paramsObject,
                                        Response.Listener<JSONObject> responseListener,
                                        Response.ErrorListener errorListener,
                                        int maxRetries, int timeout) throws JSONException {
        //  Log the param names only: a login's values hold the password
        Log.d("ConnectionHandler","AddJSONPostRequest: "+paramsObject.names());

        //  Check and add token
        String token = UserDataManager.getInstance().getToken();
        // Tokens are added only when non-empty. put replaces any caller value under "token", and
        // the caller's JSONObject keeps the tokens after this returns.
        if (token!=null && !token.equals("")){
            paramsObject.put("token",token);
        }

        //  Check and add loginToken
        String loginToken = UserDataManager.getInstance().getLoginToken();
        // Same rule as token: skipped when null or empty, otherwise it overwrites any "loginToken"
        // the caller set.
        if (loginToken!=null && !loginToken.equals("")){
            paramsObject.put("loginToken",loginToken);
        }

        // Sent to the "/api/" server, not the BI server.
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(this
                .urlStringForPage(page, context), paramsObject, responseListener, errorListener);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                timeout,
                maxRetries,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Add a request to the connection queue.
     * @param context the context for the request
     * @param page the page on the server for the request
     * @param method Request type (GET/POST)
     * @param params the parameter map for the request
     * @param responseListener A listener to respond to the function finish event
     * @param errorListener A listener to respond to the function fail event
     * @param maxRetries Max number of retries
     * @param timeout Timeout
     */
    public void AddJSONObjectRequest(Context context, String page, int method,
                                        Map<String, String> params,
                                        Response.Listener<JSONObject> responseListener,
                                        Response.ErrorListener errorListener,
                                        int maxRetries, int timeout) {

        // The caller's map is modified in place ("scheme" and tokens). A map that rejects put will
        // throw here.
        Map<String, String> paramsMap = params;

        if (params==null) paramsMap = new HashMap<>();

        // Always overwrites any "scheme" value the caller supplied.
        paramsMap.put("scheme", "Generic");

        //  Log the params before the tokens are added
        Log.d("ConnectionHandler","******  Request params: "+paramsMap);

        //  Check and add token
        String token = UserDataManager.getInstance().getToken();
        if (token!=null && !token.equals("")){
            paramsMap.put("token",token);
        }

        //  Check and add loginToken
        String loginToken = UserDataManager.getInstance().getLoginToken();
        if (loginToken!=null && !loginToken.equals("")){
            paramsMap.put("loginToken",loginToken);
        }

        // Unlike the JSON posts, the method argument is passed through, and params go as form
        // fields via getParams.
        Request<JSONObject> jsonObjectRequest = new CustomJSONObjRequest(method, this
                .urlStringForPage(page, context), paramsMap, responseListener,
                errorListener);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                timeout,
                maxRetries,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }
}
