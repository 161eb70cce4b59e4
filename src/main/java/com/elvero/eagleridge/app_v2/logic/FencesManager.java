package com.elvero.eagleridge.app_v2.logic;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.elvero.eagleridge.app_v2.logic.fences.FencesNativeManager;
import com.elvero.eagleridge.app_v2.logic.fences.GeoFenceEntry;
import com.elvero.eagleridge.base.managers.FencesDataManager;
import com.facebook.react.bridge.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Singleton whose getInstance returns null until Initialize has run. Fence tracking, refreshing
 * and checking do nothing in this class.
 */
public class FencesManager {

    //region Members

    private ArrayList<GeoFenceEntry> geoFenceEntryArrayList;
    private static volatile FencesManager instance;

    //endregion

    //region Construction

    private FencesManager() { }

    public static void Initialize(Context context) {
        // Double-checked locking on the volatile instance; calls after the first ignore their
        // context.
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
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    public ArrayList<GeoFenceEntry> getGeoFenceEntryArrayList() { return geoFenceEntryArrayList; }

    // Base implementation does nothing.
    public synchronized void trackFences(Context context, List<Object> entries, boolean shouldHandleLocationChange) {
        if (entries != null && !entries.isEmpty()) {
            return;
        }

        return;

    }

    public synchronized void updateTrackedFences(Context context, List<Object> entries) {
        // With fine location granted, entries go to trackFences, which does nothing here, and
        // nothing is stored.
        if (checkPermissions(context)) {
            this.trackFences(context, entries, false);
            return;
        }

        // Null or empty input keeps the previously stored list.
        if (entries == null || entries.isEmpty()) {
            return;
        }

        ArrayList<GeoFenceEntry> geoFenceList = fromObjectList(entries);

        // If every entry fails to parse, the stored entries and the list stay unchanged.
        if(!geoFenceList.isEmpty()){
            FencesDataManager.getInstance().updateEntries(context, geoFenceList);
            geoFenceEntryArrayList = geoFenceList;
        }
    }

    // Base implementation does nothing.
    public synchronized void refreshFences(Context context, Map<String,Object> params, boolean shouldHandleLocationUpdate) {
        return;
    }

    public synchronized void checkFences(Context context, Map<String,Object> params, boolean shouldNotifyReactNative, Callback callback) {
        return;
    }

    public synchronized void resetFences(Context context) {
        FencesNativeManager.getInstance().resetFences(context);
    }

    //endregion

    //region Parsing

    private ArrayList<GeoFenceEntry> fromObjectList(List<Object> objectList) {
        ArrayList<GeoFenceEntry> arrayList = new ArrayList<>();

        for (Object object : objectList) {
            // Objects that GeoFenceEntry.fromObject cannot convert come back null and are skipped.
            GeoFenceEntry entry = GeoFenceEntry.fromObject(object);
            if (entry != null) {
                arrayList.add(entry);
            }
        }

        return arrayList;
    }

    //endregion
}
