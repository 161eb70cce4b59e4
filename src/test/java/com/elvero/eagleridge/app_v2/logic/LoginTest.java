package com.elvero.eagleridge.app_v2.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.elvero.eagleridge.AppTestBase;
import com.elvero.eagleridge.app_v2.activities.AppRootActivity;
import com.elvero.eagleridge.base.managers.UserDataManager;
import com.elvero.eagleridge.base.managers.admin.AdminManager;
import com.facebook.react.ReactRootView;

import host.AppStart;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void loginFromLoginScreenOpensMainScreen() throws Exception {
        Activity main = login("omer", "omer-pass");
        assertEquals(AppRootActivity.class, main.getClass());
        assertEquals("1002", UserDataManager.getInstance().getUserId());
        assertTrue(AdminManager.getInstance().isAdminTabActive());
        ReactRootView root = AppStart.reactRoot(main);
        assertEquals("AppRootView", root.getJSModuleName());
        System.out.println(root.getAppProperties());
        waitFor(() -> backend.activeUserIds().contains("1002"));
    }
}
