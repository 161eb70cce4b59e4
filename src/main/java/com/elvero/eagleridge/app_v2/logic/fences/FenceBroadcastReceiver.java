/*
 * Handles geofence broadcasts from Play services while holding a partial wake lock, and drops
 * every transition except ENTER and EXIT. It matches the triggering fences to known entries by
 * request ID, taking entries from FencesManager's in-memory list or, when that is null, from
 * FencesDataManager storage. Each match gets a timestamp and is passed to buildTriggerFenceTask,
 * and in fencing debug mode the entries are saved and the debug foreground service is started.
 * Finally the entries nearest the triggering location are registered again through
 * trackFilteredFences.
 */
package com.elvero.eagleridge.app_v2.logic.fences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.elvero.eagleridge.app_v2.logic.FencesManager;
import com.elvero.eagleridge.base.managers.FencesDataManager;
import com.elvero.eagleridge.base.managers.PreferencesDataManager;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "::FenceBCReceiver");

        try {
            // The 60000 ms timeout lets the lock expire on its own if release is never reached.
            wakeLock.acquire(60000);

            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

            if (geofencingEvent != null && !geofencingEvent.hasError()) {
                final int transition = geofencingEvent.getGeofenceTransition();

                if (transition != Geofence.GEOFENCE_TRANSITION_ENTER &&
                        transition != Geofence.GEOFENCE_TRANSITION_EXIT) {
                    // The finally block still releases the wake lock on this early return.
                    return;
                }

                List<GeoFenceEntry> entries = FencesManager.getInstance().getGeoFenceEntryArrayList();
                if (entries == null) {
                    entries = FencesDataManager.getInstance().readEntries(context);
                }

                final List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
                Map<String, Geofence> triggeringGeofencesMap = new HashMap<>();
                // trackFilteredFences set the request IDs from GeoFenceEntry.id, so the map keys
                // match entry ids directly.
                for (Geofence fence : triggeringGeofences) {
                    triggeringGeofencesMap.put(fence.getRequestId(), fence);
                }

                Boolean triggeredAtLeastOnePin = false;

                for (GeoFenceEntry fence: entries) {
                    if (triggeringGeofencesMap.containsKey(fence.id)) {
                        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                            // Only the field for the current transition is overwritten, in epoch
                            // milliseconds; the other keeps its earlier value, which lets the
                            // debug notification show both.
                            fence.tsEnter = new Date().getTime();
                        } else {
                            fence.tsExit = new Date().getTime();
                        }
                        FencesNativeManager.getInstance().buildTriggerFenceTask(context, fence, geofencingEvent.getTriggeringLocation(), transition);
                        triggeredAtLeastOnePin = true;
                    }
                }

                if (triggeredAtLeastOnePin && PreferencesDataManager.getInstance().getCommonPrefBool("isFencingDebug", false)) {
                    // A copy of the list is saved before the filter below can reorder the shared
                    // list in place.
                    FencesDataManager.getInstance().saveEntries(context, new ArrayList<>(entries));
                    ContextCompat.startForegroundService(context, new Intent(context, FenceForegroundService.class));
                }

                List<GeoFenceEntry> filteredFences = FencesFilterTask.filterGeoFenceEntries(
                        entries,
                        geofencingEvent.getTriggeringLocation().getLatitude(),
                        geofencingEvent.getTriggeringLocation().getLongitude()
                );

                // Passing false keeps existing registrations, and a fence added again with the
                // same request ID replaces the earlier one.
                FencesNativeManager.getInstance().trackFilteredFences(context, filteredFences, false);

            } else {
                Log.e("FenceBCReceiver","error in BC receiver");
            }

        } finally {
            wakeLock.release();
        }
    }
}
