/*
 * Trims a fence list to the entries nearest a location so that the registered set stays capped,
 * and the receiver calls the static helper directly rather than running the task.
 */
package com.elvero.eagleridge.app_v2.logic.fences;

import android.location.Location;
import android.os.AsyncTask;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FencesFilterTask extends AsyncTask<Void, Void, List<GeoFenceEntry>> {

    // Keeps only the 99 fences nearest to the given location
    public static List<GeoFenceEntry> filterGeoFenceEntries(
            List<GeoFenceEntry> stopFences,
            double currentLatitude,
            double currentLongitude
    ) {
        // With 99 or fewer entries the same list comes back untouched and no distances are
        // computed.
        if (stopFences.size() <= 99) {
            return stopFences;
        }

        float [] tmpDistanceResults = new float[3];

        for (GeoFenceEntry entry : stopFences) {
            // results[0] receives the distance in meters, and the array has room for the bearings
            // distanceBetween may also write.
            Location.distanceBetween(currentLatitude, currentLongitude, entry.latitude, entry.longitude, tmpDistanceResults);
            entry.distanceFromLastKnownLocation = tmpDistanceResults[0];
        }

        Collections.sort(stopFences, new Comparator<GeoFenceEntry>() {
            @Override
            public int compare(GeoFenceEntry o1, GeoFenceEntry o2) {
                return Float.compare(o1.distanceFromLastKnownLocation, o2.distanceFromLastKnownLocation);
            }
        });

        // The returned view is backed by the sorted input, so 150 entries are sorted in place and
        // the first 99 come back.
        return stopFences.subList(0, 99);
    }

    @Override
    protected List<GeoFenceEntry> doInBackground(Void... voids) {
        throw new AbstractMethodError();
    }
}
