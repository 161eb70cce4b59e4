package com.elvero.eagleridge.app_v2.logic.fences;

import android.content.Context;
import android.location.Location;

import com.elvero.eagleridge.base.managers.FencesDataManager;

import java.util.List;

/**
 * Process-wide singleton. getInstance returns null until Initialize has run.
 */
public class FencesNativeManager {
    private volatile static FencesNativeManager instance;

    private FencesNativeManager() {
    }

    public static void Initialize(final Context context) {
        // Double-checked locking on the volatile field means only the first call builds the
        // instance and initializes FencesDataManager. Later calls do nothing, even with another
        // context.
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

    synchronized void trackFilteredFences(Context context, List<GeoFenceEntry> resultFences, boolean clearA) {
    }

    public void buildTriggerFenceTask(Context context, GeoFenceEntry geoFenceEntry, Location triggeringLocation, int transition) {
    }

    public void resetFences(final Context context) {
    }
}
