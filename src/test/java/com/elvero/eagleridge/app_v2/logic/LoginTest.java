/*
 * Covers the two ways of logging in. One goes through the login screen as omer; the other is JS
 * handing a login answer to AppStructureModule.setLoginData as dana. After login, the test checks
 * what should have been kept: the user id and credentials, a token the backend maps back to the
 * user, the admin tab, the theme colour and logo, and the "data" props given to the React root.
 * Each path also waits until the backend lists the user as active.
 */
package com.elvero.eagleridge.app_v2.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import com.elvero.eagleridge.AppTestBase;
import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.activities.AppRootActivity;
import com.elvero.eagleridge.app_v2.modules.AppStructureModule;
import com.elvero.eagleridge.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.eagleridge.base.managers.UserDataManager;
import com.elvero.eagleridge.base.managers.admin.AdminManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableNativeMap;

import host.AppStart;

import java.util.Map;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void loginFromLoginScreenOpensMainScreen() throws Exception {
        Activity main = login("omer", "omer-pass");
        assertEquals(AppRootActivity.class, main.getClass());
        UserDataManager user = UserDataManager.getInstance();
        assertEquals("1002", user.getUserId());
        assertEquals("omer", user.getLoginFirstKeyStr());
        assertEquals("omer-pass", user.getLoginSecondKeyStr());
        // The stored token must be one the backend issued, since the backend resolves it back to
        // omer's id 1002.
        assertEquals("1002", backend.userIdForToken(user.getLoginToken()));
        // omer's login turns the admin tab on, while dana's, checked below, leaves it off.
        assertTrue(AdminManager.getInstance().isAdminTabActive());
        assertEquals(Color.parseColor("#2E7D32"), ThemeDataSourceManager.getInstance(app).primaryColor(app));
        waitForLogo("omer.png", "#2E7D32");
        ReactRootView root = AppStart.reactRoot(main);
        // The main screen runs the AppRootView JS module, and the user's fields reach it inside
        // the "data" bundle of its props.
        assertEquals("AppRootView", root.getJSModuleName());
        Bundle data = root.getAppProperties().getBundle("data");
        assertEquals("1002", data.getString("userId"));
        assertEquals("Omer Cohen", data.getString("fullname"));
        waitFor(() -> backend.activeUserIds().contains("1002"));
    }

    /**
     * JS hands the login answer over through AppStructureModule; an empty map (a JS slip) is
     * skipped and leaves the user logged out.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void setLoginDataLogsInAndSkipsEmptyMap() throws Exception {
        openLoginScreen();
        AppStructureModule module = module(AppStructureModule.class);
        // The empty map must change nothing, so the user is still logged out when the real answer
        // comes next.
        module.setLoginData(new WritableNativeMap());
        assertFalse(LoginManager.getInstance().isUserLoggedin());

        module.setLoginData(jsLogin("dana", "dana-pass"));
        assertTrue(LoginManager.getInstance().isUserLoggedin());
        assertEquals("1001", UserDataManager.getInstance().getUserId());
        assertFalse(AdminManager.getInstance().isAdminTabActive());
        assertEquals(Color.parseColor("#3366CC"), ThemeDataSourceManager.getInstance(app).primaryColor(app));
        waitFor(() -> backend.activeUserIds().contains("1001"));

        // A theme colour in a form Android can't read leaves the bundled one.
        Map<String, Object> answer = jsLogin("dana", "dana-pass").toHashMap();
        ((Map<String, Object>) answer.get("theme")).put("primary_color", "rgb(51, 102, 204)");
        module.setLoginData(Arguments.makeNativeMap(answer));
        // The expected colour is the bundled resource, not the #3366CC set by the previous call,
        // so an unreadable colour must not keep the earlier one either.
        assertEquals(app.getColor(R.color.primary_color), ThemeDataSourceManager.getInstance(app).primaryColor(app));
    }
}
