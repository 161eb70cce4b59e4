/*
 * Registers the device's push tokens with the server for the signed-in user through one POST
 * request. performNotifyRequest reads the user id from UserDataManager, builds a nested parameter
 * map and hands it to ConnectionHandler along with two Volley callbacks. The optional
 * onRequestListener gets onRequestStarted before the request is queued, then onRequestCompleted or
 * onRequestFailed when the request returns. When no user id is stored, the method returns without
 * sending anything and without calling the listener.
 */
package com.elvero.eagleridge.base.networking.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvero.eagleridge.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.eagleridge.base.managers.UserDataManager;
import com.elvero.eagleridge.base.networking.ConnectionHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Notify
{
    //region members
    //===================================================================
    public interface onRequestListener
    {
        /**
         * Called synchronously inside performNotifyRequest, before the request is handed to
         * ConnectionHandler.
         */
        void onRequestStarted();
        /**
         * Receives the raw response JSONObject; nothing in it is parsed here.
         */
        void onRequestCompleted(Object object);
        /**
         * Called on a Volley error and also when onRequestCompleted throws, so one request can
         * reach both onRequestCompleted and onRequestFailed.
         */
        void onRequestFailed();
    }
    //endregion

    //region Debug data
    //===================================================================
    private static final String LOG_TAG = Notify.class.getSimpleName();
    /**
     * Final path segment; it is joined to Mobile/Client/ below to form Mobile/Client/Notify/.
     */
    private static final String NOTIFY_METHOD = "Notify/";

    //endregion

    //region Public Methods
    //===================================================================
    public static void performNotifyRequest(final Context context, String deviceToken, String fcmToken, final onRequestListener listener) throws JSONException
    {
        // Nothing is sent for a signed-out user. The early return comes before onRequestStarted,
        // so in that case a listener gets no callback at all.
        if (TextUtils.isEmpty(UserDataManager.getInstance().getUserId()))
        {
            Log.d(LOG_TAG , "Performing Notify request... no UserId!");
            return;
        }

        if (listener != null)
        {
            listener.onRequestStarted();
        }

        Log.d(LOG_TAG , "Performing Notify request...");
        // The body nests three maps, and new JSONObject(parameters) turns them into
        // {metadata:{pushNotification:{platform, deviceToken, firebaseToken, userId,
        // mobilePlatform}}, client}.
        Map<String, Object> parameters = new HashMap<>();
        Map<String, Object> metaData = new HashMap<>();
        Map<String, Object> pushNotificationData = new HashMap<>();
        pushNotificationData.put("platform", "Android");
        pushNotificationData.put("deviceToken", deviceToken);
        pushNotificationData.put("firebaseToken", fcmToken);
        pushNotificationData.put("userId", UserDataManager.getInstance().getUserId());
        pushNotificationData.put("mobilePlatform", "android");
        metaData.put("pushNotification", pushNotificationData);
        parameters.put("metadata", metaData);
        // The client name comes from the theme data source and sits at the top level, next to
        // metadata.
        parameters.put("client", ThemeDataSourceManager.getInstance(context).notifyClientName(context));

        // String.format only concatenates here, which gives the relative path
        // Mobile/Client/Notify/.
        String requestUrl = String.format("%s%s", "Mobile/Client/", NOTIFY_METHOD);
        // Sent as a POST with the JSON body; the success and error listeners below are the only
        // way the result reaches the caller.
        ConnectionHandler.GetInstance(context).AddJSONPostRequest(context, requestUrl, Request.Method.POST, new JSONObject(parameters),
                                                                  new Response.Listener<JSONObject>()
                                                                  {
                                                                      @Override
                                                                      public void onResponse(JSONObject response)
                                                                      {
                                                                          Log.d(LOG_TAG, "Notify returned - " + response.toString());
                                                                          // The try covers only the listener call, so an
                                                                          // exception thrown by onRequestCompleted becomes
                                                                          // onRequestFailed instead of escaping the response
                                                                          // callback.
                                                                          try
                                                                          {
                                                                              if (listener != null)
                                                                              {
                                                                                  listener.onRequestCompleted(response);
                                                                              }
                                                                          }
                                                                          catch (Exception ex)
                                                                          {
                                                                              if (listener != null)
                                                                              {
                                                                                  listener.onRequestFailed();
                                                                              }

                                                                              // getMessage can be null, and then nothing is
                                                                              // logged.
                                                                              if (ex.getMessage() != null)
                                                                              {
                                                                                  Log.e(LOG_TAG, "Faild to Notify: " + ex.getMessage());
                                                                              }
                                                                          }
                                                                      }
                                                                  },
                                                                  new Response.ErrorListener()
                                                                  {
                                                                      @Override
                                                                      public void onErrorResponse(VolleyError error)
                                                                      {
                                                                          // Network and HTTP failures end up here, and the
                                                                          // listener gets no detail about the error.
                                                                          Log.e(LOG_TAG, "an error has occured with the request (volley error) = " + error.getMessage());
                                                                          if (listener != null)
                                                                          {
                                                                              listener.onRequestFailed();
                                                                          }
                                                                      }
                                                                  }, 3, 3000);
    }
    //endregion
}
