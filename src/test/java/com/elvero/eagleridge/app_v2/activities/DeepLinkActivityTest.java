/*
 * Checks that a verify link opened from a browser reaches DeepLinkActivity through the manifest's
 * intent filter. The screen shows the link-login React view with the full link URL as a property.
 * The signup continue step from JS then logs the user in, opens the main screen and makes the
 * backend list the user as active.
 */
package com.elvero.eagleridge.app_v2.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.elvero.eagleridge.AppTestBase;
import com.elvero.eagleridge.app_v2.modules.SignupModule;
import com.elvero.eagleridge.base.managers.UserDataManager;
import com.facebook.react.ReactRootView;

import host.AppStart;

import org.junit.Test;

public class DeepLinkActivityTest extends AppTestBase {

    /**
     * The app is started by a tapped verify link, which Android resolves from the manifest.
     */
    @Test
    public void verifyLinkLogsIn() throws Exception {
        String link = backend.baseUrl() + "/Verify/a1b2c3";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(app.getPackageName());
        // resolveActivity looks the activity up from the manifest's filters, so the test fails if
        // no filter matches the backend's link.
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        Activity deepLink = AppStart.create(intent.setClassName(info.packageName, info.name));
        AppStart.idle();
        assertEquals(DeepLinkActivity.class, deepLink.getClass());
        ReactRootView root = AppStart.reactRoot(deepLink);
        assertEquals("LinkLoginView", root.getJSModuleName());
        assertEquals(link, root.getAppProperties().get("loginTokenUrlString"));

        module(SignupModule.class).transitTo(SignupModule.SIGNUP_CONTINUE, jsLogin("dana", "dana-pass"));
        Activity main = startNextWhenStarted();
        assertEquals(AppRootActivity.class, main.getClass());
        assertEquals("1001", UserDataManager.getInstance().getUserId());
        waitFor(() -> backend.activeUserIds().contains("1001"));
    }
}
