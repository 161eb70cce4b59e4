/*
 * Reverse-geocodes coordinates for JavaScript. The public method reads "latitude" and "longitude"
 * from the JS map, parses them as doubles, and delegates to the private overload. That overload
 * asks GeoLocationManager for a JSON response and resolves the promise with it converted to a
 * React map. Each kind of failure rejects with its own code: "API", "IO", "JSON" or "Generic
 * error".
 */
package com.elvero.eagleridge.app_v2.modules;

import com.elvero.eagleridge.app_v2.utils.Utils;
import com.elvero.eagleridge.base.managers.GeoLocation.GeoLocationManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoLocationModule extends BaseModule {
    public GeoLocationModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "GeoLocationModule";
    }

    private void getAddressForCoordinates(double lat, double lng, Promise promise) {
        try {
            // The manager returns its result directly instead of through a callback, so this
            // method waits for the lookup before settling the promise.
            JSONObject response = GeoLocationManager.getInstance().requestReverseGeocodeLocation(lat, lng);

            // A null response counts as an API failure, so JS never receives a resolved null.
            if (null != response) {
                promise.resolve(Utils.convertJsonToMap(response));
            } else {
                promise.reject("API", "null response");
            }

        } catch (IOException e) {
            e.printStackTrace();
            promise.reject("IO", e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
            promise.reject("JSON", e.getMessage());
        }
    }

    @ReactMethod
    public void getAddressForCoordinates(ReadableMap data, Promise promise) {
        try {
            // A missing key makes get return null and toString throw, and a non-numeric value
            // makes parseDouble throw. Both end in the Throwable catch below and reject with
            // "Generic error". Example: {latitude: "40.7", longitude: -74} parses to 40.7 and
            // -74.0.
            HashMap<String, Object> jsData = (HashMap<String, Object>) Utils.toMap(data);
            getAddressForCoordinates(Double.parseDouble(jsData.get("latitude").toString()),
                    Double.parseDouble(jsData.get("longitude").toString()), promise);
        } catch (Throwable e) {
            e.printStackTrace();
            promise.reject("Generic error", e.getMessage());
        }

    }
}
