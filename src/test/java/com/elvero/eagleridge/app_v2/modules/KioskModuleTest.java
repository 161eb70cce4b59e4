/*
 * Tests the kiosk flow end to end through the login screen. SignupModule points the app at the
 * stub server in kiosk mode, KioskModule supplies the device token, and a normal login then goes
 * to the kiosk login endpoint with that token. Switching the kiosk user reopens the login root,
 * and a pin-code login brings up the main screen for the new user.
 */
package com.elvero.eagleridge.app_v2.modules;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.elvero.eagleridge.AppTestBase;
import com.elvero.eagleridge.app_v2.activities.AppRootActivity;
import com.elvero.eagleridge.app_v2.activities.SplashActivity;
import com.elvero.eagleridge.base.managers.UserDataManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;

import java.util.List;
import java.util.Map;

import host.AppStart;

import org.junit.Test;

public class KioskModuleTest extends AppTestBase {

    /**
     * The device is made a kiosk from the login screen (custom server with kiosk mode and the
     * device token), a user logs in, then hands the kiosk over to a pin-code user.
     */
    @Test
    public void kioskLoginAndUserSwitch() throws Exception {
        openLoginScreen();
        // The server URL is the stub backend's own, with both oneAppForAll and kioskMode on.
        module(SignupModule.class).setServerAndTransit(Arguments.makeNativeMap(
                Map.of("serverUrl", backend.baseUrl(), "oneAppForAll", true, "kioskMode", true)));
        KioskModule kiosk = module(KioskModule.class);
        // The token set here must reach the server with the login, as checked below.
        kiosk.setDeviceToken("kiosk-device-1");

        module(SignupModule.class).transitTo(SignupModule.SIGNUP_CONTINUE, jsLogin("dana", "dana-pass"));
        assertEquals(AppRootActivity.class, startNextWhenStarted().getClass());
        // Exactly one kiosk login request is recorded, carrying the user name and the device
        // token.
        List<Map<String, Object>> logins = backend.requests("/api/Kiosk/User/Login/");
        assertEquals(1, logins.size());
        assertEquals("dana", logins.get(0).get("userName"));
        assertEquals("kiosk-device-1", logins.get(0).get("deviceToken"));

        // The switch opens a SplashActivity showing LoginRootView, with kioskUserLogin set in its
        // props so the JS side shows the kiosk user login.
        kiosk.switchKioskUser();
        Activity splash = AppStart.startNext();
        assertEquals(SplashActivity.class, splash.getClass());
        ReactRootView root = AppStart.reactRoot(splash);
        assertEquals("LoginRootView", root.getJSModuleName());
        assertEquals(true, root.getAppProperties().get("kioskUserLogin"));

        // The pin-code login makes user 1003 current in the last onLoginRecieved event, in
        // UserDataManager and in the new main screen's props.
        kiosk.loginPinCodeUser(jsLogin("kiosk", "4321"));
        List<Object> sent = events("onLoginRecieved");
        assertEquals("1003", ((ReadableMap) sent.get(sent.size() - 1)).getMap("data").getString("userId"));
        assertEquals("1003", UserDataManager.getInstance().getUserId());
        Activity main = AppStart.startNext();
        assertEquals(AppRootActivity.class, main.getClass());
        assertEquals("1003", AppStart.reactRoot(main).getAppProperties().getBundle("data").getString("userId"));
    }
}
