/*
 * A singleton that turns GeoFenceEntry lists into Play services geofence registrations. Initialize
 * must run before getInstance, which returns null until then, and it also initializes
 * FencesDataManager. trackFilteredFences can clear old registrations and then adds one ENTER/EXIT
 * circle per entry, all tied to one broadcast PendingIntent for FenceBroadcastReceiver.
 * resetFences clears both the registrations and the stored entries.
 */
package com.elvero.eagleridge.app_v2.logic.fences;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;

import com.elvero.eagleridge.base.managers.FencesDataManager;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;

import java.util.ArrayList;
import java.util.List;

public class FencesNativeManager {
    /**
     * volatile lets the double-checked locking in Initialize publish a fully constructed instance
     * to other threads.
     */
    private volatile static FencesNativeManager instance;

    private FencesNativeManager() {
    }

    /**
     * The second null check inside the lock stops two racing threads from both creating an
     * instance.
     */
    public static void Initialize(final Context context) {
        if (instance == null) {
            synchronized (FencesNativeManager.class) {
                if (instance == null) {
                    instance = new FencesNativeManager();
                    instance.init(context);
                }
            }
        }
    }

    public static FencesNativeManager getInstance() {
        return instance;
    }

    private void init(Context context) {
        FencesDataManager.Initialize(context);
    }

    /**
     * With removeExisting the fences this app registered before are removed first. Each entry
     * becomes a circle of its fenceSize in meters that reports ENTER and EXIT and never expires.
     */
    public synchronized void trackFilteredFences(Context context, List<GeoFenceEntry> resultFences, boolean removeExisting) {
        GeofencingClient client = LocationServices.getGeofencingClient(context);
        // The removal uses the same PendingIntent as the add below, so it clears the fences
        // registered through it.
        if (removeExisting) {
            client.removeGeofences(getPendingIntent(context)).addOnFailureListener(logFailure("removeGeofences"));
        }
        // An empty list skips building a request, so resetFences, which passes an empty list with
        // removeExisting true, only removes.
        if (resultFences.isEmpty()) {
            return;
        }
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        for (GeoFenceEntry entry : resultFences) {
            builder.addGeofence(new Geofence.Builder()
                    .setRequestId(entry.id)
                    .setCircularRegion(entry.latitude, entry.longitude, entry.fenceSize)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .build());
        }
        GeofencingRequest request = builder.build();
        // Failures are only logged together with the request text, and the caller gets no signal.
        client.addGeofences(request, getPendingIntent(context)).addOnFailureListener(logFailure("addGeofences " + request));
    }

    private PendingIntent getPendingIntent(Context context) {
        // Request code 0 and the same explicit Intent give an equal PendingIntent on every call,
        // and FLAG_UPDATE_CURRENT reuses it instead of creating another.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, FenceBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private OnFailureListener logFailure(final String call) {
        return new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("FencesNativeManager", call + " failed", e);
            }
        };
    }

    public void buildTriggerFenceTask(Context context, GeoFenceEntry geoFenceEntry, Location triggeringLocation, int transition) {
    }

    public void resetFences(final Context context) {
        trackFilteredFences(context, new ArrayList<GeoFenceEntry>(), true);
        // After the stored list is emptied, a later receiver fallback to storage finds no entries.
        FencesDataManager.getInstance().saveEntries(context, new ArrayList<GeoFenceEntry>());
    }
}
