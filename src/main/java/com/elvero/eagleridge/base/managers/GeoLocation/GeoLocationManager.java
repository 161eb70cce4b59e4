/*
 * Holds one shared manager that asks for fine location permission and turns the device's last
 * known fix into a reverse-geocoded JSON object. init must be called with a context before any
 * location work, because the permission checks, the fused location client and the Geocoder all use
 * the stored context. requestPermission keeps a listener and answers it in one of three ways: at
 * once, from the rationale dialog's cancel button, or later when the host passes the system result
 * to onRequestPermissionsResult with request code 444. getCurrentLocation reads the last fix and
 * hands it to a pool thread for the Geocoder lookup. The finished JSON is then posted back to the
 * main thread.
 */
package com.elvero.eagleridge.base.managers.GeoLocation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.elvero.eagleridge.base.managers.PermissionsManager.PermissionsManager;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoLocationManager {


    /**
     * setLocation is posted to the main thread, while setErrorLocation is called on the caller's
     * own thread with "GPS_DENIED".
     */
    public interface GeoLocationListener {
        void setLocation(JSONObject jsonLocation);
        void setErrorLocation(String errorLocation);
    }

    /**
     * The denial message that this class passes is always "GPS_DENIED".
     */
    public interface GeoLocationPermissionListener {
        void onPermissionGranted();
        void onPermissionDenied(String systemMessage);
    }

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile GeoLocationManager instance = null;
    private Context mContext;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Package-private and shared by every request. Each requestPermission call replaces it, so
     * only the latest caller hears the result.
     */
    GeoLocationPermissionListener mPermissionListener;

    private GeoLocationManager() {
    }

    public static GeoLocationManager getInstance() {
        if (instance == null) {
            synchronized (GeoLocationManager.class) {
                if (instance == null) {
                    instance = new GeoLocationManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null context is ignored and leaves any earlier context and client in place. If init never
     * ran, getCurrentLocation returns without calling the listener.
     */
    public void init(Context context){
        if (context == null) {
            return;
        }
        mContext = context;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    /**
     * Only ACCESS_FINE_LOCATION is checked, and the check uses the context stored by init.
     */
    public boolean isGeoLocationPermissionExists() {

        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED){
            return true;
        }

        return false;
    }

    /**
     * Only request code 444, the one askLocationPermission gives the system, is handled. The first
     * grant result decides, and a null or empty array counts as a denial.
     */
    public void onRequestPermissionsResult(int requestCode,  String[] permissions,
                                           int[] grantResults) {
        if (mPermissionListener == null) {
            return;
        }
        switch (requestCode) {
            case 444:
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mPermissionListener.onPermissionGranted();

                } else {
                    mPermissionListener.onPermissionDenied("GPS_DENIED");
                }
                break;
            default:
                break;
        }
    }

    /**
     * The listener is kept for the later result callback and replaces any earlier one. If the
     * permission is already held, or the SDK is below 23, a grant is reported at once. messageId
     * is the rationale dialog's message resource id, not the system request code.
     */
    public void requestPermission(Activity context, int messageId, GeoLocationPermissionListener permissionListener) {

        mPermissionListener = permissionListener;

        if(!PermissionsManager.hasPermissions(context,  Manifest.permission.ACCESS_FINE_LOCATION)) {
            // From here the answer arrives later, either through the rationale dialog's cancel
            // button or through onRequestPermissionsResult.
            askLocationPermission(context, messageId);
        } else {
            if(mPermissionListener != null) {
                mPermissionListener.onPermissionGranted();
            }
        }
    }

    private void askLocationPermission(Activity context, int messageId) {
        // Cancelling the rationale dialog never reaches the system request, so the denial has to
        // be reported here.
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mPermissionListener != null) {
                    mPermissionListener.onPermissionDenied("GPS_DENIED");
                }
            }
        };

        // 444 must match the case in onRequestPermissionsResult, or the result is dropped there.
        PermissionsManager.getInstance().checkForPermissions(context,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                messageId,
                444,
                negativeListener);
    }

    /**
     * Only a missing permission produces an error callback. The listener hears nothing when no fix
     * is cached, when the lookup finds no address, or when geocoding throws.
     */
    public void getCurrentLocation(final GeoLocationListener resultLocationListener, String accuracy) {

        if (mContext == null) {
            return;
        }

        if(!isGeoLocationPermissionExists()){
            if (resultLocationListener != null) {
                resultLocationListener.setErrorLocation("GPS_DENIED");
            }
            return;
        }

        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (resultLocationListener != null) {
                resultLocationListener.setErrorLocation("GPS_DENIED");
            }
            return;
        }

        // Uses the cached last fix rather than a fresh request, so the result can be stale, and it
        // is null when no fix is cached.
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(final Location location) {

                        if (location != null) {
                            // The Geocoder lookup waits on the network, so it runs off the main
                            // thread.
                            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        handleNewLocation(resultLocationListener, location);
                                    } catch (Exception e) {
                                        // Geocoder IOExceptions and JSON errors end here, and no
                                        // callback follows.
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                });

    }

    private void handleNewLocation(final GeoLocationListener resultLocationListener, Location location) throws IOException, JSONException {
        Log.d("GeoLocationManager",location.toString());

        if (null == mContext) {
            return;
        }

        // This runs on a background thread and waits for the Geocoder lookup; the listener is
        // called back on the main thread.
        final JSONObject geoJSON =  requestReverseGeocodeLocation(location);
        if (geoJSON != null) {
            if (resultLocationListener != null) {
                // The Handler is bound to the main looper, so posting works from a pool thread
                // that has no looper of its own.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        resultLocationListener.setLocation(geoJSON);
                    }
                });
            }
        }
    }

    /**
     * Blocks while the Geocoder lookup runs. It asks for up to five matches, uses only the first,
     * and returns null when none come back. String.format uses the default locale, so 48.8566
     * becomes "48.8566000" with seven decimals, and some locales use a comma as the decimal
     * separator.
     */
    public JSONObject requestReverseGeocodeLocation(double lat, double lng) throws JSONException, IOException {

        Geocoder geocoder;

        List<Address> addresses = null;
        geocoder = new Geocoder(mContext, Locale.getDefault());
        addresses = geocoder.getFromLocation(lat, lng, 5);

        if (addresses != null && addresses.size() > 0) {
            JSONObject geocodeObj = new JSONObject();
            JSONObject addressObj = new JSONObject();

            Address address = addresses.get(0);

            // Only non-null parts go into the nested address object, so any of its keys may be
            // absent.
            if (null != address.getSubThoroughfare())
                addressObj.put("subThoroughfare", address.getSubThoroughfare());

            if (null != address.getThoroughfare())
                addressObj.put("thoroughfare", address.getThoroughfare());

            if (null != address.getPostalCode())
                addressObj.put("postalCode", address.getPostalCode());

            if (null != address.getLocality())
                addressObj.put("locality", address.getLocality());

            if (null != address.getCountryName())
                addressObj.put("country", address.getCountryName());

            geocodeObj.put("address", addressObj);
            geocodeObj.put("latitude", String.format("%.7f", lat));
            geocodeObj.put("longitude", String.format("%.7f", lng));

            // The non-empty parts are joined with ", " in this order: street, number, locality,
            // country, postal code. For example, "Main St", "12" and "Springfield", with no
            // country or postal code, give "Main St, 12, Springfield".
            StringBuilder formattedAddress = new StringBuilder();

            if (!TextUtils.isEmpty(address.getThoroughfare())) {
                formattedAddress.append(address.getThoroughfare());
            }

            if (!TextUtils.isEmpty(address.getSubThoroughfare())) {
                if (formattedAddress.length() > 0) {
                    formattedAddress.append(", ");
                }
                formattedAddress.append(address.getSubThoroughfare());
            }

            // True only when a house number came back, regardless of the fix's accuracy radius.
            geocodeObj.put("isAccurate", !TextUtils.isEmpty(address.getSubThoroughfare()));

            if (!TextUtils.isEmpty(address.getLocality())) {
                if (formattedAddress.length() > 0) {
                    formattedAddress.append(", ");
                }
                formattedAddress.append(address.getLocality());
            }

            if (!TextUtils.isEmpty(address.getCountryName())) {
                if (formattedAddress.length() > 0) {
                    formattedAddress.append(", ");
                }
                formattedAddress.append(address.getCountryName());
            }

            if (!TextUtils.isEmpty(address.getPostalCode())) {
                if (formattedAddress.length() > 0) {
                    formattedAddress.append(", ");
                }
                formattedAddress.append(address.getPostalCode());
            }

            // When every part is empty the key is left out entirely rather than set to an empty
            // string.
            if (formattedAddress.length() > 0) {
                geocodeObj.put("formatted_address", formattedAddress.toString());
            }

            return geocodeObj;
        } else {
            return null;
        }
    }

    /**
     * Adds the fix's accuracy radius in metres and its bucket to the geocoded object. A null
     * lookup result passes through as null.
     */
    private JSONObject requestReverseGeocodeLocation(Location location) throws IOException, JSONException {
        JSONObject geoJSON =  requestReverseGeocodeLocation(location.getLatitude(), location.getLongitude());

        if (geoJSON != null) {
            geoJSON.put("accuracy", location.getAccuracy());
            geoJSON.put("resultAccuracy", getResultAccuracy(location.getAccuracy()));
        } else {
            return null;
        }

        return geoJSON;
    }

    /**
     * Sorts a radius in metres into a bucket: up to 100 gives "HIGH", above 100 and up to 500
     * gives "MEDUIM", and anything larger gives "LOW". For example, 250.0 falls in the middle
     * bucket.
     */
    private String getResultAccuracy (double locationAccuracy) {
        if (locationAccuracy <= 100.0) {
            return "HIGH";
        } else if (locationAccuracy <= 500.0) {
            return "MEDUIM";
        }

        return "LOW";
    }
}
