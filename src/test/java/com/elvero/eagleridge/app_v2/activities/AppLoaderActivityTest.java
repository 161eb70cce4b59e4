/*
 * Tests relaunch with saved credentials under four server conditions. With a working server the
 * app reaches the main screen with the user's id and theme. A 401 reply logs the user out and
 * returns to splash, then login. An unreachable server and a server demanding a newer version each
 * lead to the error screen, while the saved login is kept. Each test seeds UserDataManager,
 * launches, then reports the index page loaded through IndexLoadModule before taking the next
 * screen.
 */
package com.elvero.eagleridge.app_v2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;

import com.elvero.eagleridge.AppTestBase;
import com.elvero.eagleridge.app_v2.logic.LoginManager;
import com.elvero.eagleridge.app_v2.modules.IndexLoadModule;
import com.elvero.eagleridge.base.managers.PreferencesDataManager;
import com.elvero.eagleridge.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.eagleridge.base.managers.UserDataManager;

import java.time.Duration;
import java.util.Map;

import host.AppStart;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Relaunch with a login saved by an earlier run: the loader logs in with it before the main screen.
 */
public class AppLoaderActivityTest extends AppTestBase {

    /**
     * What an earlier login left in the preferences: user id and the typed credentials.
     */
    private static void saveLogin(String password) {
        // Only the user id and the two login keys are stored, with no session. The loader has to
        // log in again, and the login request below carries this password.
        UserDataManager user = UserDataManager.getInstance();
        user.setUserId("1001");
        user.setLoginFirstKeyStr("dana");
        user.setLoginSecondKeyStr(password);
    }

    @Test
    public void relaunchWithSavedLoginOpensMainScreen() {
        saveLogin("dana-pass");
        AppStart.launch();
        module(IndexLoadModule.class).indexPageLoaded();
        Activity main = startNextWhenStarted();
        assertEquals(AppRootActivity.class, main.getClass());
        assertEquals("AppRootView", AppStart.reactRoot(main).getJSModuleName());
        assertEquals("1001", AppStart.reactRoot(main).getAppProperties().getBundle("data").getString("userId"));
        // The login request carries the saved password and the device id that AppStart supplies.
        Map<String, Object> sent = backend.requests("/api/Mobile/Client/Login/").get(0);
        assertEquals("dana-pass", sent.get("password"));
        assertEquals(AppStart.DEVICE_ID, sent.get("deviceId"));
        // The user's theme color is applied to the theme manager after login.
        assertEquals(Color.parseColor("#3366CC"), ThemeDataSourceManager.getInstance(app).primaryColor(app));
        waitForLogo("dana.png", "#3366CC");
        // the main screen's push-token request is answered within this test
        waitFor(() -> PreferencesDataManager.getInstance().isPrefExists("sentTokenToServer_v2"));
        // neither the typed password nor the session tokens reach the device log
        String token = UserDataManager.getInstance().getLoginToken();
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("dana-pass") || log.msg.contains(token)));
    }

    /**
     * A slow server: its 401 comes after the index load (the server is held until then).
     */
    @Test
    public void wrongSavedPasswordLogsOut() {
        saveLogin("old-pass");
        // Launch, index load and an idle pass all run inside the block, so the server's 401 is
        // handled only after it.
        synchronized (backend) {
            AppStart.launch();
            module(IndexLoadModule.class).indexPageLoaded();
            AppStart.idle();
        }
        Activity splash = startNextWhenStarted();
        assertEquals(SplashActivity.class, splash.getClass());
        assertFalse(LoginManager.getInstance().isUserLoggedin());
        // The 401 clears the stored user id to an empty string, not null.
        assertEquals("", UserDataManager.getInstance().getUserId());
        AppStart.idleFor(Duration.ofSeconds(4));
        assertEquals("LoginRootView", AppStart.reactRoot(splash).getJSModuleName());
    }

    @Test
    public void backendDownShowsNoInternetError() {
        // With the backend stopped, login cannot connect. The error page flags noInternet, and the
        // saved login survives, unlike after a 401.
        stopBackend();
        saveLogin("dana-pass");
        AppStart.launch();
        module(IndexLoadModule.class).indexPageLoaded();
        Activity error = startNextWhenStarted();
        assertEquals(ErrorActivity.class, error.getClass());
        assertEquals("Error", AppStart.reactRoot(error).getJSModuleName());
        assertTrue(AppStart.reactRoot(error).getAppProperties().getBundle("pageData").getBoolean("noInternet"));
        assertTrue(LoginManager.getInstance().isUserLoggedin());
    }

    @Test
    public void serverRequiringUpdateShowsErrorAndKeepsLogin() {
        // With a higher version required, the error page has noInternet false, which tells it
        // apart from the unreachable case.
        backend.requireVersion("2.0");
        saveLogin("dana-pass");
        AppStart.launch();
        module(IndexLoadModule.class).indexPageLoaded();
        Activity error = startNextWhenStarted();
        assertEquals(ErrorActivity.class, error.getClass());
        assertFalse(AppStart.reactRoot(error).getAppProperties().getBundle("pageData").getBoolean("noInternet"));
        assertTrue(LoginManager.getInstance().isUserLoggedin());
    }
}
