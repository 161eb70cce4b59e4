package com.elvero.eagleridge.base.views.custom.SmartContentWebView;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;

import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.base.managers.GeoLocation.GeoLocationManager;
import com.elvero.eagleridge.base.managers.PermissionsManager.PermissionsManager;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView for content pages. The page talks to the app through one JavaScript object, and the
 * app answers through one global function per result.
 *
 * Page to app, on the object window.SmartContent (each call is handed to the callback on the UI
 * thread):
 *   onDone(), safeBack(), handleBackPressed(),
 *   getLocation()                              answered by onSmartContentLocation,
 *   getCamera()                                answered by onSmartContentCamera,
 *   delayTodayReminderByDay(reminderId, type),
 *   createSingleReminder(reminderJson)         reminderJson: a JSON string,
 *   removeSingleReminder(reminderId, type).
 *
 * App to page, each called with (result, error), one of the two null:
 *   onSmartContentLocation(location, error)    location: the object GeoLocationManager builds
 *                                              (address, latitude, longitude, formatted_address,
 *                                              isAccurate, accuracy, resultAccuracy); error:
 *                                              "GPS_DENIED". No call when the device has no fix
 *                                              or no address is found for it.
 *   onSmartContentCamera(image, error)         image: "data:image/jpeg;base64,..." of the
 *                                              camera's preview-size picture; error:
 *                                              "CAMERA_DENIED" or "CAMERA_CANCELLED".
 *
 * The view must be inflated with an Activity context, which asks for permissions and the camera.
 * The activity hands its permission and activity results back through onRequestPermissionsResult
 * and onActivityResult.
 */
public class SmartContentWebView extends WebView {
    private static final String JS_INTERFACE_NAME = "SmartContent";
    private static final String JS_LOCATION_CALLBACK = "onSmartContentLocation";
    private static final String JS_CAMERA_CALLBACK = "onSmartContentCamera";

    private static final int CAMERA_REQUEST_CODE = 7001;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 7002;

    private ISmartContentWebViewCallBack mCallback;

    public SmartContentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before the page loads, so the page finds window.SmartContent from its first script.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void initiate(ISmartContentWebViewCallBack callback) {
        mCallback = callback;
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageInterface(), JS_INTERFACE_NAME);
        setWebViewClient(new WebViewClient() {
            /**
             * Called for navigations the page starts (links, redirects), not for loadUrl.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (mCallback.isRedirectUrlType()
                        && (url.startsWith("http://") || url.startsWith("https://"))) {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                return false;
            }
        });
    }

    public void onOSBackBtnPressed() {
        if (canGoBack()) {
            goBack();
        } else {
            mCallback.handleBackPressed();
        }
    }

    /**
     * GeoLocationManager reports a grant at once when fine location is held; without it, it asks
     * (with a rationale dialog when the user refused before) and the location is read once it is
     * granted.
     */
    public void onGetLocation() {
        GeoLocationManager.getInstance().requestPermission((Activity) getContext(),
                R.string.location_permission_rationale,
                new GeoLocationManager.GeoLocationPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        sendCurrentLocation();
                    }

                    @Override
                    public void onPermissionDenied(String systemMessage) {
                        callPage(JS_LOCATION_CALLBACK, "null", systemMessage);
                    }
                });
    }

    /**
     * The accuracy argument is not used by GeoLocationManager; it reads the last known fix.
     */
    private void sendCurrentLocation() {
        GeoLocationManager.getInstance().getCurrentLocation(new GeoLocationManager.GeoLocationListener() {
            @Override
            public void setLocation(JSONObject jsonLocation) {
                callPage(JS_LOCATION_CALLBACK, jsonLocation.toString(), null);
            }

            @Override
            public void setErrorLocation(String errorLocation) {
                callPage(JS_LOCATION_CALLBACK, "null", errorLocation);
            }
        }, "HIGH");
    }

    /**
     * The app declares CAMERA, and then the system refuses ACTION_IMAGE_CAPTURE until it is
     * granted, so it is asked for first.
     */
    public void onGetCamera() {
        if (PermissionsManager.hasPermissions(getContext(), Manifest.permission.CAMERA)) {
            startCamera();
        } else {
            ActivityCompat.requestPermissions((Activity) getContext(),
                    new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Without EXTRA_OUTPUT the camera app returns a small bitmap in the result's "data" extra.
     */
    private void startCamera() {
        ((Activity) getContext()).startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST_CODE);
    }

    /**
     * Location results (request code 444) go to GeoLocationManager, which ignores other codes.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                callPage(JS_CAMERA_CALLBACK, "null", "CAMERA_DENIED");
            }
            return;
        }
        GeoLocationManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != CAMERA_REQUEST_CODE) {
            return;
        }
        Bitmap picture = resultCode == Activity.RESULT_OK && data != null
                ? (Bitmap) data.getParcelableExtra("data") : null;
        if (picture == null) {
            callPage(JS_CAMERA_CALLBACK, "null", "CAMERA_CANCELLED");
            return;
        }

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String image = "data:image/jpeg;base64," + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
        callPage(JS_CAMERA_CALLBACK, JSONObject.quote(image), null);
    }

    public void onDestroy() {
        destroy();
    }

    /**
     * resultJs is already JavaScript (an object literal, a quoted string or null). Must run on the
     * UI thread.
     */
    private void callPage(String function, String resultJs, String error) {
        String errorJs = error == null ? "null" : JSONObject.quote(error);
        evaluateJavascript(function + "(" + resultJs + ", " + errorJs + ");", null);
    }

    /**
     * Called by the page on a background thread, so each call is posted to the UI thread. Public,
     * so its methods can be invoked reflectively.
     */
    public class PageInterface {

        @JavascriptInterface
        public void onDone() {
            post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onDone();
                }
            });
        }

        @JavascriptInterface
        public void safeBack() {
            post(new Runnable() {
                @Override
                public void run() {
                    mCallback.safeBack();
                }
            });
        }

        @JavascriptInterface
        public void getLocation() {
            post(new Runnable() {
                @Override
                public void run() {
                    mCallback.getLocation();
                }
            });
        }

        @JavascriptInterface
        public void handleBackPressed() {
            post(new Runnable() {
                @Override
                public void run() {
                    mCallback.handleBackPressed();
                }
            });
        }

        @JavascriptInterface
        public void getCamera() {
            post(new Runnable() {
                @Override
                public void run() {
                    mCallback.getCamera();
                }
            });
        }

        @JavascriptInterface
        public void delayTodayReminderByDay(final int reminderId, final String type) {
            post(new Runnable() {
                @Override
                public void run() {
                    mCallback.delayTodayReminderByDay(reminderId, type);
                }
            });
        }

        /**
         * A string that is not a JSON object is logged and dropped.
         */
        @JavascriptInterface
        public void createSingleReminder(String reminderJson) {
            final JSONObject reminderData;
            try {
                reminderData = new JSONObject(reminderJson);
            } catch (JSONException e) {
                Log.e("SmartContentWebView", "createSingleReminder: " + e.getMessage());
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    mCallback.createSingleReminder(reminderData);
                }
            });
        }

        @JavascriptInterface
        public void removeSingleReminder(final int reminderId, final String type) {
            post(new Runnable() {
                @Override
                public void run() {
                    mCallback.removeSingleReminder(reminderId, type);
                }
            });
        }
    }
}
