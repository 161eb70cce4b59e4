/*
 * A fence record built from a loosely typed map by fromObject and kept Serializable for storage.
 * The map supplies the id, names, position and radius. distanceFromLastKnownLocation, tsEnter and
 * tsExit are runtime state set by the filter and the receiver, and updateRuntimeDataFrom copies
 * only those three.
 */
package com.elvero.eagleridge.app_v2.logic.fences;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class GeoFenceEntry implements Serializable {
    /**
     * Changing this value makes previously serialized entries fail to deserialize.
     */
    private static final long serialVersionUID = -6420845229869185384L;

    public String id;
    public String fenceName;
    public String tagName;
    public double latitude;
    public double longitude;
    /**
     * The radius in meters, passed to setCircularRegion; it stays 0 when the map has no fenceSize.
     */
    public int fenceSize;
    public float distanceFromLastKnownLocation;
    /**
     * Epoch milliseconds, where 0 means no event, which the debug notification tests with > 0.
     */
    public long tsEnter;
    public long tsExit;

    /**
     * Holds every non-null map value keyed by key.toString(), including the fields already parsed.
     */
    public HashMap<String, Object> extraData;

    public void updateRuntimeDataFrom(final GeoFenceEntry another) {
        distanceFromLastKnownLocation = another.distanceFromLastKnownLocation;
        tsEnter = another.tsEnter;
        tsExit = another.tsExit;
    }

    public static GeoFenceEntry fromObject(Object object) {
        if (object instanceof Map) {
            GeoFenceEntry newFence = new GeoFenceEntry();
            Map fenceMap = (Map) object;
            newFence.id = getStringSafe(fenceMap, "fenceId");
            newFence.fenceName = getStringSafe(fenceMap, "fenceName");
            newFence.tagName = getStringSafe(fenceMap, "tagName");
            getStringSafe(fenceMap, "type");
            // Double.MAX_VALUE fails the range check, so a missing latitude or longitude makes
            // fromObject return null.
            newFence.latitude = Double.MAX_VALUE;
            newFence.longitude = Double.MAX_VALUE;
            String latString = getStringSafe(fenceMap, "latitude");
            if (latString != null) {
                // Non-numeric text throws NumberFormatException out of fromObject rather than
                // returning null.
                newFence.latitude = Double.parseDouble(latString);
            }
            String lngString = getStringSafe(fenceMap, "longitude");
            if (lngString != null) {
                newFence.longitude = Double.parseDouble(lngString);
            }
            if (!containsValidLatitudeLongitudeValues(newFence.latitude, newFence.longitude)) {
                return null;
            }
            String fenceSizeS = getStringSafe(fenceMap, "fenceSize");
            if (fenceSizeS != null) {
                // This needs plain integer text: "100" parses, while "100.0" throws
                // NumberFormatException.
                newFence.fenceSize = Integer.parseInt(fenceSizeS);
            }
            String isEnabledS = getStringSafe(fenceMap, "isEnabled");
            if (isEnabledS != null) {
                Boolean.parseBoolean(isEnabledS);
            }
            String isDeletedS = getStringSafe(fenceMap, "isDeleted");
            if (isDeletedS != null) {
                Boolean.parseBoolean(isDeletedS);
            }

            newFence.extraData = new HashMap<>();

            for (Object key : fenceMap.keySet()) {
                final Object fieldValue = fenceMap.get(key);
                if (fieldValue != null) {
                    newFence.extraData.put(key.toString(), fieldValue);
                }
            }

            return newFence;
        } else {
            return null;
        }
    }

    public static boolean containsValidLatitudeLongitudeValues(double latitude, double longitude) {
        // The bounds are inclusive, so 90 and -180 pass while 90.5 fails; NaN also fails because
        // every comparison with NaN is false.
        return Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180;
    }

    public static String getStringSafe(Map targetMap, String key) {
        Object value = targetMap.get(key);
        if (value != null) {
            // Values of any type are read through toString, so a Double 45.5 arrives as "45.5" for
            // parsing.
            return value.toString();
        } else {
            return null;
        }
    }
}
