/*
 * Checks a cold start. The launcher opens AppLoaderActivity, and once the index page has loaded
 * the splash screen's React root shows "Splash" with the server URL, locale and theme logo passed
 * as properties. After four seconds of idle time the same splash activity has switched its root to
 * the login view, with defaultLogin set and AppStart's device id passed.
 */
package com.elvero.eagleridge.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.elvero.eagleridge.AppTestBase;
import com.elvero.eagleridge.app_v2.activities.AppLoaderActivity;
import com.elvero.eagleridge.app_v2.activities.SplashActivity;
import com.facebook.react.ReactRootView;

import java.time.Duration;

import host.AppStart;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsSplashThenLogin() {
        Activity loader = AppStart.launch();
        assertEquals(AppLoaderActivity.class, loader.getClass());

        Activity splash = AppStart.playIndexLoaded();
        assertEquals(SplashActivity.class, splash.getClass());
        ReactRootView root = AppStart.reactRoot(splash);
        assertEquals("Splash", root.getJSModuleName());
        Bundle props = root.getAppProperties();
        assertEquals(app.getString(R.string.server_url), props.get("serverURL"));
        assertEquals("theme_logo", props.get("logo"));
        assertEquals(app.getString(R.string.locale), props.get("locale"));

        // No new activity is started during the splash delay; the root inside the existing splash
        // screen is replaced, so it is fetched again.
        AppStart.idleFor(Duration.ofSeconds(4));
        root = AppStart.reactRoot(splash);
        assertEquals("LoginRootView", root.getJSModuleName());
        assertEquals(true, root.getAppProperties().get("defaultLogin"));
        assertEquals(AppStart.DEVICE_ID, root.getAppProperties().get("deviceId"));
    }
}
