/*
 * Logs in and follows analytics to two places: the backend's BI store and the Google Analytics
 * tracker. On the BI side, the page hit and a JS-reported action hit must share the one session
 * opened for this device. On the Google Analytics side, the tracker must have sent the custom
 * dimensions and must take a new screen name after a transition to a content page. hit() searches
 * the backend's recorded hits, and waitFor polls it until the wanted hit arrives.
 */
package com.elvero.eagleridge.app_v2.logic;

import static org.junit.Assert.assertEquals;

import com.elvero.eagleridge.AppTestBase;
import com.elvero.eagleridge.app_v2.modules.AnalyticsModule;
import com.elvero.eagleridge.app_v2.modules.TransitionModule;
import com.facebook.react.bridge.Arguments;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.List;
import java.util.Map;

import host.AppStart;

import org.junit.Test;

public class AnalyticsManagerTest extends AppTestBase {

    @SuppressWarnings("unchecked")
    private Map<String, Object> hit(String type, String page) {
        // Each recorded hit is a map with "type", "sessionId" and a nested "hit" field map; the
        // first hit whose type matches and whose fields' "page" matches is returned, otherwise
        // null.
        for (Map<String, Object> hit : backend.hits()) {
            Map<String, Object> fields = (Map<String, Object>) hit.get("hit");
            if (type.equals(hit.get("type")) && page.equals(fields.get("page"))) {
                return hit;
            }
        }
        return null;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pageHitsAndActionsReachBiInTheSessionAndGaGetsScreenAndDimensions() throws Exception {
        login("dana", "dana-pass");
        waitFor(() -> hit("pageHit", "AppRootView") != null);
        // Login must open exactly one session, and its key in the sessions map is the session id
        // that the hits carry.
        assertEquals(1, backend.sessions().size());
        String sessionId = backend.sessions().keySet().iterator().next();
        assertEquals(AppStart.DEVICE_ID, backend.sessions().get(sessionId).get("deviceId"));
        assertEquals(sessionId, hit("pageHit", "AppRootView").get("sessionId"));

        module(AnalyticsModule.class).reportAction(Arguments.makeNativeMap(
                Map.of("page", "AppRootView", "category", "tab", "label", "chat")));
        waitFor(() -> hit("actionHit", "AppRootView") != null);
        Map<String, Object> action = hit("actionHit", "AppRootView");
        assertEquals(sessionId, action.get("sessionId"));
        Map<String, Object> fields = (Map<String, Object>) action.get("hit");
        // clientHitStartTime varies from run to run, so it is dropped and the remaining fields can
        // be compared exactly; userId 1001 is dana's.
        fields.remove("clientHitStartTime");
        assertEquals(Map.of("page", "AppRootView", "category", "tab", "label", "chat", "userId", "1001"), fields);

        List<Tracker> trackers = GoogleAnalytics.getInstance(app).getTrackers();
        // The most recently created tracker is taken as the one in use.
        Tracker tracker = trackers.get(trackers.size() - 1);
        List<Map<String, String>> sent = tracker.getSentHits();
        // The custom dimensions are expected one per sent hit, in this order: cd2 in the first
        // hit, cd3 in the second, cd4 in the third.
        assertEquals("Eagle Ridge", sent.get(0).get("&cd2"));
        assertEquals("ER-1001", sent.get(1).get("&cd3"));
        assertEquals("eagleridge", sent.get(2).get("&cd4"));
        module(TransitionModule.class).transitTo(TransitionModule.CONTENT_PAGE,
                Arguments.makeNativeMap(Map.of("id", 101, "name", "Welcome", "type", "page", "courseId", 11, "sectionId", 21, "lpid", "lp-1")));
        AppStart.idle();
        AppStart.startNext();
        assertEquals("Dataunit Screen", tracker.getScreenName());
        sent = tracker.getSentHits();
        // "&cd" is the screen-name field of a hit, so the last hit sent must carry the new screen.
        assertEquals("Dataunit Screen", sent.get(sent.size() - 1).get("&cd"));
    }
}
