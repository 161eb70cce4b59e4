package com.elvero.eagleridge.app_v2.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;

import com.elvero.eagleridge.AppTestBase;
import com.elvero.eagleridge.app_v2.activities.AppRootActivity;
import com.elvero.eagleridge.base.managers.UserDataManager;
import com.elvero.eagleridge.base.managers.admin.AdminManager;
import com.facebook.react.bridge.ReadableMap;

import java.util.List;

import host.AppStart;

import org.junit.Test;

public class AppStructureModuleTest extends AppTestBase {

    @Test
    public void switchCompanyThenAdminTab() throws Exception {
        login("dana", "dana-pass");
        AppStructureModule module = module(AppStructureModule.class);
        module.switchCompany(jsLogin("omer", "omer-pass"));
        List<Object> sent = events("onLoginRecieved");
        assertEquals("1002", ((ReadableMap) sent.get(sent.size() - 1)).getMap("data").getString("userId"));
        assertEquals("1002", UserDataManager.getInstance().getUserId());
        Activity main = AppStart.startNext();
        assertEquals(AppRootActivity.class, main.getClass());
        assertEquals("1002", AppStart.reactRoot(main).getAppProperties().getBundle("data").getString("userId"));

        module.setAdminTabActive(false);
        AppStart.idle();
        assertFalse(AdminManager.getInstance().isAdminTabActive());
        assertEquals(Color.parseColor("#2E7D32"), main.getWindow().getStatusBarColor());
        module.setAdminTabActive(true);
        AppStart.idle();
        assertTrue(AdminManager.getInstance().isAdminTabActive());
        assertEquals(Color.WHITE, main.getWindow().getStatusBarColor());
    }
}
