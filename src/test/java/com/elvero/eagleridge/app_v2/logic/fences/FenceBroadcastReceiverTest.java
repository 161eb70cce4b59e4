/*
 * Registers two fences through FencesModule with fencing debug on, then delivers a geofence ENTER
 * for "gate" the same way Play services delivers it: by sending the PendingIntent registered for
 * FenceBroadcastReceiver. Only gate's entry in FencesManager may get an enter timestamp. The
 * service the receiver started is then run, and its foreground notification must list each fence's
 * last event.
 */
package com.elvero.eagleridge.app_v2.logic.fences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvero.eagleridge.AppTestBase;
import com.elvero.eagleridge.app_v2.logic.FencesManager;
import com.elvero.eagleridge.app_v2.modules.FencesModule;
import com.elvero.eagleridge.base.managers.PreferencesDataManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableNativeArray;
import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FenceBroadcastReceiverTest extends AppTestBase {

    @Test
    public void geofenceEventStampsEntriesAndDebugServiceShowsThem() throws Exception {
        login("dana", "dana-pass");
        // The debug flag is set before the fences are tracked, and the test then expects
        // FenceForegroundService to be started with the event text.
        PreferencesDataManager.getInstance().setCommonPrefBool("isFencingDebug", true);
        WritableNativeArray fences = new WritableNativeArray();
        for (String id : new String[] {"gate", "yard"}) {
            Map<String, Object> fence = new HashMap<>();
            fence.put("fenceId", id);
            // yard gets an empty name, so the notification shows it by id as "FenceID #yard".
            fence.put("fenceName", id.equals("gate") ? "Gate" : "");
            fence.put("latitude", 32.0);
            fence.put("longitude", 34.8);
            fence.put("fenceSize", 100);
            fences.pushMap(Arguments.makeNativeMap(fence));
        }
        // FencesManager keeps the entries in this array's order, gate at index 0 and yard at index
        // 1, which the index-based checks below rely on.
        module(FencesModule.class).trackFences(fences, true);

        // Play services sends the registered PendingIntent with the event in these extras.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) new Geofence.Builder().setRequestId("gate").setCircularRegion(32.0, 34.8, 100)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build()).writeToParcel(parcel, 0);
        // Each element of the list is the marshalled Parcel of one triggering geofence; only gate
        // is listed, so yard must stay untouched.
        ArrayList<byte[]> triggering = new ArrayList<>();
        triggering.add(parcel.marshall());
        Location location = new Location("fused");
        location.setLatitude(32.0);
        location.setLongitude(34.8);
        Intent event = new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", triggering)
                .putExtra("com.google.android.location.intent.extra.triggering_location", location);
        // FLAG_NO_CREATE returns only an existing PendingIntent matching request code 0 and this
        // intent, that is the one tracking registered, so the send fails if nothing was
        // registered.
        PendingIntent.getBroadcast(app, 0, new Intent(app, FenceBroadcastReceiver.class), PendingIntent.FLAG_NO_CREATE)
                .send(app, 0, event);
        // tsEnter stays 0 until an ENTER is recorded; gate's becomes positive and yard's must
        // remain 0.
        waitFor(() -> FencesManager.getInstance().getGeoFenceEntryArrayList().get(0).tsEnter > 0);
        assertEquals(0, FencesManager.getInstance().getGeoFenceEntryArrayList().get(1).tsEnter);

        // The receiver's started service is built from the very intent it used, then created and
        // given a start command so it posts its notification.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FenceForegroundService.class.getName(), started.getComponent().getClassName());
        FenceForegroundService service = Robolectric.buildService(FenceForegroundService.class, started).create().startCommand(0, 1).get();
        String text = shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
        // The big text has one line per fence, gate by name with ENTER and yard by id with NO
        // EVENT; the times between them vary, so only the start and end are matched, and the text
        // is passed along for the failure message.
        assertTrue(text, text.startsWith("Gate ENTER ") && text.endsWith("\nFenceID #yard NO EVENT "));
    }
}
