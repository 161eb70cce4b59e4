/*
 * Tests FencesModule: storing the fences JS sends, registering them with the platform geofencing
 * API, answering which fences hold a point, and resetting them. Registration cannot succeed on
 * this host, so each test reads the failed addGeofences call from the log and checks which fences
 * it carried. Fence positions come from fences(): f1, f2, ... step 0.001° of latitude north, and
 * f0 lies far away.
 */
package com.elvero.eagleridge.app_v2.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import com.elvero.eagleridge.AppTestBase;
import com.elvero.eagleridge.app_v2.logic.FencesManager;
import com.elvero.eagleridge.app_v2.logic.fences.FenceBroadcastReceiver;
import com.elvero.eagleridge.base.managers.FencesDataManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableNativeArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class FencesModuleTest extends AppTestBase {

    /**
     * What JS sends: fence f0 far away, then f1.. 111 m apart going north, each 100 m wide.
     */
    private static WritableNativeArray fences(int count) {
        // With fenceSize 100, the point 32.0015 used later is 0.0005° (about 55 m) from both f1
        // (32.001) and f2 (32.002), and about 167 m from f3. So only f1 and f2 hold it, which
        // shows fenceSize acts as a radius.
        WritableNativeArray array = new WritableNativeArray();
        for (int i = 0; i < count; i++) {
            Map<String, Object> fence = new HashMap<>();
            fence.put("fenceId", "f" + i);
            fence.put("latitude", i == 0 ? 40.0 : 32.0 + i * 0.001);
            fence.put("longitude", i == 0 ? -74.0 : 34.8);
            fence.put("fenceSize", 100);
            array.pushMap(Arguments.makeNativeMap(fence));
        }
        return array;
    }

    /**
     * The geofencing calls that failed on this host (it has no Play services), as logged.
     */
    private static List<String> failedCalls(String call) {
        // Only ERROR entries whose message starts with the call name are kept, so other logging
        // under the same tag is ignored.
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FencesNativeManager")) {
            if (item.type == Log.ERROR && item.msg.startsWith(call)) {
                calls.add(item.msg);
            }
        }
        return calls;
    }

    private static Map<String, Object> point(double latitude, double longitude) {
        Map<String, Object> point = new HashMap<>();
        point.put("latitude", latitude);
        point.put("longitude", longitude);
        return point;
    }

    @Test
    public void trackFencesStoresAndRegistersThemWithReceiver() throws Exception {
        login("dana", "dana-pass");
        // The location permission is what makes trackFences try to register fences at all. Without
        // it, the third test sees no addGeofences call.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        module(FencesModule.class).trackFences(fences(100), true);

        // All 100 fences are kept both in memory and in the persisted store, even though only 99
        // are registered.
        assertEquals(100, FencesManager.getInstance().getGeoFenceEntryArrayList().size());
        assertEquals(100, FencesDataManager.getInstance().readEntries(app).size());
        // No last location here, so the first 99 are asked for.
        waitFor(() -> !failedCalls("addGeofences").isEmpty());
        String request = failedCalls("addGeofences").get(0);
        // Splitting on the fence prefix gives one more piece than there are fences, so 99 means 99
        // fences were in the request.
        assertEquals(99, request.split("Geofence\\[CIRCLE").length - 1);
        assertTrue(request, request.contains("Geofence[CIRCLE id:f1 transitions:3 32.001000, 34.800000 100m"));
        // With no location, the first 99 in list order (f0 to f98) are taken, so the last one,
        // f99, is left out. The trailing space makes the id match exactly.
        assertFalse(request.contains("id:f99 "));
        // FLAG_NO_CREATE only looks up an existing PendingIntent, so this finds the one
        // registration built, targeting FenceBroadcastReceiver.
        PendingIntent pending = PendingIntent.getBroadcast(app, 0, new Intent(app, FenceBroadcastReceiver.class), PendingIntent.FLAG_NO_CREATE);
        assertTrue(shadowOf(pending).isBroadcastIntent());
        assertEquals(new ComponentName(app, FenceBroadcastReceiver.class), shadowOf(pending).getSavedIntent().getComponent());
    }

    @Test
    public void checkFencesAnswersIdsOfFencesHoldingThePoint() throws Exception {
        login("dana", "dana-pass");
        FencesModule fences = module(FencesModule.class);
        fences.trackFences(fences(4), true);
        List<Object> answers = new ArrayList<>();
        // The second point, (0, 0), is far from every fence, so the callback gets an empty array.
        fences.checkFences(Arguments.makeNativeMap(point(32.0015, 34.8)), false, args -> answers.add(args[0]));
        fences.checkFences(Arguments.makeNativeMap(point(0, 0)), false, args -> answers.add(args[0]));
        assertEquals("[f1, f2]", ((ReadableArray) answers.get(0)).toArrayList().toString());
        assertEquals(0, ((ReadableArray) answers.get(1)).size());
    }

    @Test
    public void withoutPermissionFencesAreStoredRefreshedAndReset() throws Exception {
        login("dana", "dana-pass");
        FencesModule fences = module(FencesModule.class);
        // Without the permission, fences are still stored, but no registration is attempted.
        fences.updateTrackedFences(fences(100));
        assertEquals(100, FencesDataManager.getInstance().readEntries(app).size());
        assertTrue(failedCalls("addGeofences").isEmpty());

        // The far fence f0 is left out of the 99 nearest to the given point.
        fences.refreshFences(Arguments.makeNativeMap(point(32.05, 34.8)), true);
        waitFor(() -> !failedCalls("addGeofences").isEmpty());
        String request = failedCalls("addGeofences").get(0);
        assertEquals(99, request.split("Geofence\\[CIRCLE").length - 1);
        assertFalse(request.contains("id:f0 "));

        // Reset clears the in-memory list to null and empties the persisted store.
        fences.resetFences();
        assertNull(FencesManager.getInstance().getGeoFenceEntryArrayList());
        assertTrue(FencesDataManager.getInstance().readEntries(app).isEmpty());
    }
}
