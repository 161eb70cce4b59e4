/*
 * Tests LogoutModule. While a user is logged in it hands JS a login token the server knows.
 * Logging out resolves the promise, clears the login state, token and user id, keeps the
 * one-app-for-all preference, and returns to the splash screen showing the default login.
 */
package com.elvero.eagleridge.app_v2.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elvero.eagleridge.AppTestBase;
import com.elvero.eagleridge.app_v2.activities.SplashActivity;
import com.elvero.eagleridge.app_v2.logic.LoginManager;
import com.elvero.eagleridge.base.managers.PreferencesDataManager;
import com.elvero.eagleridge.base.managers.UserDataManager;

import java.time.Duration;

import host.AppStart;

import org.junit.Test;

public class LogoutModuleTest extends AppTestBase {

    @Test
    public void logoutFromReactShowsLoginScreen() throws Exception {
        login("dana", "dana-pass");
        LogoutModule module = module(LogoutModule.class);
        TestPromise token = new TestPromise();
        // The token the promise resolves with is one the stub server issued, so the server maps it
        // back to user 1001.
        module.getLoginTokenPromise(token);
        assertEquals("1001", backend.userIdForToken((String) token.value));

        TestPromise done = new TestPromise();
        // The promise is already resolved when logout returns, and the login state is cleared by
        // then.
        module.logout(done);
        assertTrue(done.resolved);
        assertFalse(LoginManager.getInstance().isUserLoggedin());
        assertEquals("", UserDataManager.getInstance().getLoginToken());
        Activity splash = startNextWhenStarted();
        assertEquals(SplashActivity.class, splash.getClass());
        // The splash only shows LoginRootView, with defaultLogin set, after four seconds of
        // idling.
        AppStart.idleFor(Duration.ofSeconds(4));
        assertEquals("LoginRootView", AppStart.reactRoot(splash).getJSModuleName());
        assertEquals(true, AppStart.reactRoot(splash).getAppProperties().get("defaultLogin"));
    }

    @Test
    public void logoutRemovesUserDataAndKeepsOneAppForAllMode() throws Exception {
        login("dana", "dana-pass");

        module(LogoutModule.class).logout(new TestPromise());
        assertEquals("", UserDataManager.getInstance().getUserId());
        // The preference is read with default false, so true here means the stored value survived
        // logout.
        assertTrue(PreferencesDataManager.getInstance().getCommonPrefBool("isOneAppForAll", false));
    }
}
