/*
 * Tests how AppStructureModule switches the logged-in company and toggles the admin tab, and how
 * bridge calls from JS behave once the app's screen has ended. Switching company logs in as
 * another user, tells JS through an onLoginRecieved event and starts a fresh AppRootActivity whose
 * React props carry the new user id. Every other module call here is made with no current
 * activity, and must neither throw nor lose the state it sets.
 */
package com.elvero.eagleridge.app_v2.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;

import com.elvero.eagleridge.AppTestBase;
import com.elvero.eagleridge.app_v2.activities.AppRootActivity;
import com.elvero.eagleridge.base.managers.UserDataManager;
import com.elvero.eagleridge.base.managers.admin.AdminManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;

import java.util.List;
import java.util.Map;

import host.AppStart;

import org.junit.Test;

public class AppStructureModuleTest extends AppTestBase {

    @Test
    public void switchCompanyThenAdminTab() throws Exception {
        login("dana", "dana-pass");
        AppStructureModule module = module(AppStructureModule.class);
        // Switching to omer's login makes user 1002 current in three places: the last event sent
        // to JS, UserDataManager, and the props of the next main screen.
        module.switchCompany(jsLogin("omer", "omer-pass"));
        List<Object> sent = events("onLoginRecieved");
        assertEquals("1002", ((ReadableMap) sent.get(sent.size() - 1)).getMap("data").getString("userId"));
        assertEquals("1002", UserDataManager.getInstance().getUserId());
        Activity main = AppStart.startNext();
        assertEquals(AppRootActivity.class, main.getClass());
        assertEquals("1002", AppStart.reactRoot(main).getAppProperties().getBundle("data").getString("userId"));

        // Turning the admin tab off changes both the AdminManager flag and the status bar to
        // #2E7D32. Turning it back on gives a white status bar. Each colour is read only after
        // AppStart.idle().
        module.setAdminTabActive(false);
        AppStart.idle();
        assertFalse(AdminManager.getInstance().isAdminTabActive());
        assertEquals(Color.parseColor("#2E7D32"), main.getWindow().getStatusBarColor());
        module.setAdminTabActive(true);
        AppStart.idle();
        assertTrue(AdminManager.getInstance().isAdminTabActive());
        assertEquals(Color.WHITE, main.getWindow().getStatusBarColor());
    }

    /**
     * The user left the app and its screen ended, while JS still runs and calls the bridge.
     */
    private static void leaveApp(Activity main) {
        // Finishing the activity and idling lets React drop its current activity, so the bridge
        // calls that follow run with none.
        main.finish();
        AppStart.idle();
        assertNull(react().getCurrentActivity());
    }

    @Test
    public void bridgeCallsWhileNoScreenIsShown() throws Exception {
        // login returns the main screen it opened, which is then ended.
        leaveApp(login("dana", "dana-pass"));
        // With no current activity, the module reports no name rather than failing.
        assertNull(module(AndroidNativeModule.class).getCurrentActivityName());
        // The admin flag is still stored even though there is no window whose status bar could
        // change.
        module(AppStructureModule.class).setAdminTabActive(true);
        assertTrue(AdminManager.getInstance().isAdminTabActive());
        // Each of the transition calls below gets the same page map and only has to return without
        // throwing while no screen is shown.
        ReadableMap page = Arguments.makeNativeMap(Map.of("name", "Safety"));
        module(TransitionModule.class).transitTo("DIRECTORY_PAGE", page);
        module(CustomizeModule.class).transitTo(CustomizeModule.CUSTOMIZE_ADMIN_MAIN_PAGE, page);
        module(SignupModule.class).setServerAndTransit(page);
        module(ShiftScheduleModule.class).transitTo(ShiftScheduleModule.DIRECTORY_USER_PAGE, page);
        module(ShiftScheduleModule.class).updateShiftId("5");
        module(TimeClockModule.class).transitTo("TIME_CLOCK_PAGE", page);

        // The new user's main screen starts in a task of its own.
        module(AppStructureModule.class).switchCompany(jsLogin("omer", "omer-pass"));
        Activity main = AppStart.startNext();
        assertEquals("1002", AppStart.reactRoot(main).getAppProperties().getBundle("data").getString("userId"));
        leaveApp(main);
        // A kiosk pin-code login after the app was left also starts a main screen, this time for
        // user 1003.
        module(KioskModule.class).loginPinCodeUser(jsLogin("kiosk", "4321"));
        assertEquals("1003", AppStart.reactRoot(AppStart.startNext()).getAppProperties().getBundle("data").getString("userId"));
    }
}
