package com.elvero.eagleridge.app_v2.modules;

import static android.Manifest.permission.CAMERA;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.elvero.eagleridge.AppTestBase;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

public class AndroidNativeModuleTest extends AppTestBase {

    /**
     * FileProvider keeps each authority's roots for the process, and every test has its own data
     * directory.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is FileProvider's private static map of authorities to their roots; a cached
        // entry would still point into an earlier test's data directory, so it is emptied before
        // each test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * The device: it has a camera and a camera app that takes ACTION_IMAGE_CAPTURE.
     */
    private void installCamera() {
        // The camera feature and an activity that resolves ACTION_IMAGE_CAPTURE are both
        // registered with the shadow package manager.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.android.camera";
        cameraApp.activityInfo.name = "com.android.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
    }

    /**
     * The camera intent the activity started for a result, or null; permission requests are passed over.
     */
    private static Intent cameraStarted(Activity activity) {
        IntentForResult next;
        // Each call takes the next started-for-result intent off the shadow's queue, so intents
        // passed over here are gone and a second call will not find the same one.
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction())) {
                return next.intent;
            }
        }
        return null;
    }

    private static ReadableMap options(boolean useFrontCamera) {
        return Arguments.makeNativeMap(Map.of("useFrontCamera", useFrontCamera));
    }

    @Test
    public void openCameraAsksPermissionsAndResolvesPicturePath() throws Exception {
        Activity main = login("dana", "dana-pass");
        installCamera();
        AndroidNativeModule camera = module(AndroidNativeModule.class);
        // The module reports the current activity by its simple class name.
        assertEquals("AppRootActivity", camera.getCurrentActivityName());

        TestPromise promise = new TestPromise();
        camera.openCamera(options(true), promise);
        // Android 13 and later always deny the storage permission, and the cache file needs none.
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA}, asked.requestedPermissions);
        // The shadow records the permission request without answering it, so the grant is made and
        // onRequestPermissionsResult is called by hand.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_GRANTED});

        Intent started = cameraStarted(main);
        // options(true) must become the front-camera extra on the capture intent.
        assertTrue(started.getBooleanExtra("android.intent.extra.USE_FRONT_CAMERA", false));
        Uri output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The output URI is a content URI under the authority formed from the package name plus
        // ".provider".
        assertEquals(app.getPackageName() + ".provider", output.getAuthority());

        // RESULT_OK comes with no data intent, so the module must find the picture through the
        // output URI it handed out.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(promise.resolved);
        String path = ((ReadableMap) promise.value).getString("path");
        assertTrue(path, path.startsWith("file:///"));
        File picture = new File(Uri.parse(path).getPath());
        assertTrue(picture.exists());
        assertEquals(output.getLastPathSegment(), picture.getName());
    }

    @Test
    public void deniedPermissionOrCancelledCameraIsRejected() throws Exception {
        Activity main = login("dana", "dana-pass");
        installCamera();
        AndroidNativeModule camera = module(AndroidNativeModule.class);

        TestPromise denied = new TestPromise();
        camera.openCamera(options(false), denied);
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Denial must reject with E_PERMISSION_MISSING and must leave no capture intent started.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertEquals("E_PERMISSION_MISSING", denied.code);
        assertNull(cameraStarted(main));

        // With CAMERA granted up front, cameraStarted finds the capture intent, and the camera's
        // result can be delivered straight away.
        shadowOf(app).grantPermissions(CAMERA);
        TestPromise cancelled = new TestPromise();
        camera.openCamera(options(false), cancelled);
        shadowOf(main).receiveResult(cameraStarted(main), Activity.RESULT_CANCELED, null);
        // RESULT_CANCELED must reject with E_PICKER_CANCELLED.
        assertEquals("E_PICKER_CANCELLED", cancelled.code);
    }
}
