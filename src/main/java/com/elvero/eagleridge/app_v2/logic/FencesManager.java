/*
 * Keeps the geofence entries supplied from React Native, persists them through FencesDataManager
 * and passes a subset to FencesNativeManager for tracking. Entries are chosen by nearness to a
 * location given in params or to the device's last known location. When neither is available, the
 * first 99 in list order are used. checkFences instead reports, through a React Native callback,
 * the ids of stored fences that contain a given point. Public methods lock on the instance, but
 * the last-location callback runs later, outside that lock.
 */
package com.elvero.eagleridge.app_v2.logic;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.elvero.eagleridge.app_v2.logic.fences.FencesFilterTask;
import com.elvero.eagleridge.app_v2.logic.fences.FencesNativeManager;
import com.elvero.eagleridge.app_v2.logic.fences.GeoFenceEntry;
import com.elvero.eagleridge.base.managers.FencesDataManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Singleton whose getInstance returns null until Initialize has run.
 */
public class FencesManager {

    //region Members

    private ArrayList<GeoFenceEntry> geoFenceEntryArrayList;
    private static volatile FencesManager instance;

    //endregion

    //region Construction

    private FencesManager() { }

    /**
     * The context is used only by the call that creates the instance; later calls ignore it.
     */
    public static void Initialize(Context context) {
        if (instance == null) {
            synchronized (FencesManager.class) {
                if (instance == null) {
                    instance = new FencesManager();
                    instance.init(context);
                }
            }
        }
    }

    private void init(Context context) {
        FencesDataManager.Initialize(context);
        FencesNativeManager.Initialize(context);
    }

    public static FencesManager getInstance() {
        return instance;
    }

    //endregion

    //region Methods

    private boolean checkPermissions(Context context) {
        // Only fine location counts; coarse permission alone is treated as no permission.
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    public ArrayList<GeoFenceEntry> getGeoFenceEntryArrayList() { return geoFenceEntryArrayList; }

    /**
     * Null or empty input leaves the current list and tracking unchanged. Items that
     * GeoFenceEntry.fromObject rejects are dropped, so the stored and tracked list may be shorter
     * than the input, even empty.
     */
    public synchronized void trackFences(Context context, List<Object> entries, boolean shouldHandleLocationChange) {
        if (entries != null && !entries.isEmpty()) {
            geoFenceEntryArrayList = fromObjectList(entries);
            FencesDataManager.getInstance().updateEntries(context, geoFenceEntryArrayList);
            trackNearest(context, geoFenceEntryArrayList);
        }
    }

    /**
     * Without fine location, entries are parsed and saved, only if at least one parses, but not
     * tracked; a later refreshFences can track them.
     */
    public synchronized void updateTrackedFences(Context context, List<Object> entries) {
        // With fine location granted, entries go to trackFences, which stores and tracks them.
        if (checkPermissions(context)) {
            this.trackFences(context, entries, false);
            return;
        }

        if (entries == null || entries.isEmpty()) {
            return;
        }

        ArrayList<GeoFenceEntry> geoFenceList = fromObjectList(entries);

        if(!geoFenceList.isEmpty()){
            FencesDataManager.getInstance().updateEntries(context, geoFenceList);
            geoFenceEntryArrayList = geoFenceList;
        }
    }

    /**
     * A location in params picks fences near it at once; otherwise the last known location is
     * fetched asynchronously. Entries come from memory, falling back to storage.
     */
    public synchronized void refreshFences(Context context, Map<String,Object> params, boolean shouldHandleLocationUpdate) {
        Location location = toLocation(params);
        if (location != null) {
            trackNearest(context, getStoredEntries(context), location);
        } else {
            trackNearest(context, getStoredEntries(context));
        }
    }

    /**
     * Location.distanceBetween gives meters, so fenceSize acts as a radius in meters, and a point
     * exactly on the boundary counts as inside. Without both coordinates the callback still
     * receives an empty array.
     */
    public synchronized void checkFences(Context context, Map<String,Object> params, boolean shouldNotifyReactNative, Callback callback) {
        WritableArray ids = new WritableNativeArray();
        Location location = toLocation(params);
        if (location != null) {
            // A single one-element array is reused to receive each computed distance.
            float[] distance = new float[1];
            for (GeoFenceEntry entry : getStoredEntries(context)) {
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), entry.latitude, entry.longitude, distance);
                if (distance[0] <= entry.fenceSize) {
                    ids.pushString(entry.id);
                }
            }
        }
        callback.invoke(ids);
    }

    public synchronized void resetFences(Context context) {
        FencesNativeManager.getInstance().resetFences(context);
        // Clearing the in-memory list makes later reads fall back to stored entries.
        geoFenceEntryArrayList = null;
    }

    /**
     * The in-memory entries, else the ones FencesDataManager stored, else none.
     */
    private List<GeoFenceEntry> getStoredEntries(Context context) {
        List<GeoFenceEntry> entries = geoFenceEntryArrayList != null ? geoFenceEntryArrayList : FencesDataManager.getInstance().readEntries(context);
        return entries != null ? entries : new ArrayList<GeoFenceEntry>();
    }

    /**
     * Tracks the entries nearest to the last known location. Without location permission, or when
     * there is no last location, the first 99 entries are tracked.
     */
    private void trackNearest(final Context context, final List<GeoFenceEntry> entries) {
        if (!checkPermissions(context)) {
            trackNearest(context, entries, null);
            return;
        }
        // The listener runs after the lock has been released; a failed lookup or a null last
        // location falls back to the first 99 entries.
        LocationServices.getFusedLocationProviderClient(context).getLastLocation()
                .addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        trackNearest(context, entries, task.isSuccessful() ? task.getResult() : null);
                    }
                });
    }

    private void trackNearest(Context context, List<GeoFenceEntry> entries, Location location) {
        // Example without a location: 150 entries track indices 0 to 98, and 20 entries track all
        // 20. subList is a view over entries, not a copy. With a location, FencesFilterTask
        // decides which entries are picked.
        List<GeoFenceEntry> picked = location == null ? entries.subList(0, Math.min(99, entries.size()))
                : FencesFilterTask.filterGeoFenceEntries(entries, location.getLatitude(), location.getLongitude());
        FencesNativeManager.getInstance().trackFilteredFences(context, picked, true);
    }

    //endregion

    //region Parsing

    /**
     * Returns null unless both "latitude" and "longitude" are given.
     */
    private Location toLocation(Map<String,Object> params) {
        // Coordinates are read as strings and parsed, so non-numeric text throws
        // NumberFormatException.
        String latitude = params != null ? GeoFenceEntry.getStringSafe(params, "latitude") : null;
        String longitude = params != null ? GeoFenceEntry.getStringSafe(params, "longitude") : null;
        if (latitude == null || longitude == null) {
            return null;
        }
        // The provider name is empty; only the coordinates are used.
        Location location = new Location("");
        location.setLatitude(Double.parseDouble(latitude));
        location.setLongitude(Double.parseDouble(longitude));
        return location;
    }

    private ArrayList<GeoFenceEntry> fromObjectList(List<Object> objectList) {
        ArrayList<GeoFenceEntry> arrayList = new ArrayList<>();

        for (Object object : objectList) {
            // Null results are skipped, so malformed items disappear without error.
            GeoFenceEntry entry = GeoFenceEntry.fromObject(object);
            if (entry != null) {
                arrayList.add(entry);
            }
        }

        return arrayList;
    }

    //endregion
}
