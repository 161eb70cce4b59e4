/*
 * Tests that a custom server set from the login screen is passed to the login root's props and
 * receives the following login, while the default server gets none of it.
 */
package com.elvero.eagleridge.app_v2.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elvero.eagleridge.AppTestBase;
import com.elvero.eagleridge.app_v2.activities.AppRootActivity;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;

import java.time.Duration;
import java.util.Map;

import host.AppStart;
import stubbackend.StubBackend;

import org.junit.Test;

public class SignupModuleTest extends AppTestBase {

    /**
     * The login screen points the app at another server; the login that follows goes there.
     */
    @Test
    public void customServerTakesTheNextRequests() throws Exception {
        Activity splash = openLoginScreen();
        // Port 0 lets the second stub server take any free port.
        StubBackend custom = StubBackend.start(0);
        try {
            module(SignupModule.class).setServerAndTransit(Arguments.makeNativeMap(
                    Map.of("serverUrl", custom.baseUrl(), "oneAppForAll", true, "kioskMode", false)));
            AppStart.idleFor(Duration.ofSeconds(4));
            ReactRootView root = AppStart.reactRoot(splash);
            assertEquals("LoginRootView", root.getJSModuleName());
            // The login root is given the custom server's base URL as serverURL.
            assertEquals(custom.baseUrl(), root.getAppProperties().get("serverURL"));

            // From here on the test's backend field names the custom server. first keeps the
            // original for the final check.
            StubBackend first = backend;
            backend = custom;
            module(SignupModule.class).transitTo(SignupModule.SIGNUP_CONTINUE, jsLogin("dana", "dana-pass"));
            assertEquals(AppRootActivity.class, startNextWhenStarted().getClass());
            // The login is only complete once the custom server has heard that user 1001 became
            // active.
            waitFor(() -> custom.activeUserIds().contains("1001"));
            // The custom server got two client login requests, and the original server none.
            assertEquals(2, custom.requests("/api/Mobile/Client/Login/").size());
            assertTrue(first.requests("/api/Mobile/Client/Login/").isEmpty());
        } finally {
            // The extra server is stopped even when an assertion fails.
            custom.stop();
        }
    }
}
