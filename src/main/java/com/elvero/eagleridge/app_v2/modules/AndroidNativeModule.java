package com.elvero.eagleridge.app_v2.modules;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

public class AndroidNativeModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    /**
     * Error codes passed to promise.reject; JavaScript sees the string values. For example,
     * E_PERMISSIONS_MISSING arrives as "E_PERMISSION_MISSING".
     */
    private static final String E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";
    private static final String E_CALLBACK_ERROR = "E_CALLBACK_ERROR";
    private static final String E_NO_IMAGE_DATA_FOUND = "E_NO_IMAGE_DATA_FOUND";
    private static final String E_CANNOT_LAUNCH_CAMERA = "E_CANNOT_LAUNCH_CAMERA";
    private static final String E_PERMISSIONS_MISSING = "E_PERMISSION_MISSING";
    private static final String E_PICKER_CANCELLED_KEY = "E_PICKER_CANCELLED";
    private static final String E_PICKER_CANCELLED_MSG = "User cancelled image selection";
    private static final String E_CAMERA_IS_NOT_AVAILABLE = "E_CAMERA_IS_NOT_AVAILABLE";
    private static final String E_FAILED_TO_OPEN_CAMERA = "E_FAILED_TO_OPEN_CAMERA";

    private ReadableMap options;

    /**
     * Request code for startActivityForResult. onActivityResult checks it because this listener
     * receives the results of every activity request made in the React context.
     */
    private static final int CAMERA_PICKER_REQUEST = 61111;

    /**
     * Set by createImageFile to "file:" plus the absolute path. getSelection parses it back, so
     * "file:/c/image-x.jpg" yields the path "/c/image-x.jpg".
     */
    private String mCurrentMediaPath;
    /**
     * Content URI from FileProvider, given to the camera app as EXTRA_OUTPUT. It stays null until
     * initiateCamera reaches that step, which cameraPickerResult checks.
     */
    private Uri mCameraCaptureURI;
    private boolean useFrontCamera = false;
    private ReactApplicationContext reactContext;

    /**
     * One collector is reused for every openCamera call; setup resets its promise and sent flag
     * each time.
     */
    private ResultCollector resultCollector = new ResultCollector();

    public AndroidNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Without this registration the camera app's result would never reach onActivityResult.
        reactContext.addActivityEventListener(this);
        this.reactContext = reactContext;
    }

    /**
     * Blocking synchronous method: it runs on the JavaScript thread and returns the value directly
     * instead of through a promise.
     */
    @ReactMethod(isBlockingSynchronousMethod=true)
    public String getCurrentActivityName() {
        // null while no activity is current, e.g. in the background.
        Activity activity = getCurrentActivity();
        return activity == null ? null : activity.getClass().getSimpleName();
    }

    @ReactMethod
    public void openCamera(final ReadableMap options, final Promise promise) {
        final Activity activity = getCurrentActivity();

        // Checks run in order, first for an activity and then for a camera. Either failure rejects
        // at once, before any field changes.
        if (activity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
            return;
        }

        if (!isCameraAvailable(activity)) {
            promise.reject(E_CAMERA_IS_NOT_AVAILABLE, "Camera not available");
            return;
        }

        this.setConfiguration(options);
        // Set up before the permission check so that notifyProblem calls from initiateCamera find
        // this promise. Passing false selects single-result mode.
        this.resultCollector.setup(promise, false);
        // Every listed permission must be granted. Any denial rejects with E_PERMISSION_MISSING
        // and the camera never starts. From Android 13 the storage permission is always denied,
        // and the picture goes to the cache directory, which needs none, so only the camera is
        // asked for there.
        this.permissionsCheck(activity, promise, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Arrays.asList(Manifest.permission.CAMERA)
                : Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), new Callable<Void>() {
            @Override
            public Void call() {
                initiateCamera(activity);
                return null;
            }
        });
    }

    /**
     * createTempFile creates the empty file immediately and adds its own digits between prefix and
     * suffix, so names do not clash. An IOException here becomes E_FAILED_TO_OPEN_CAMERA in
     * initiateCamera.
     */
    private File createImageFile(Context context) throws IOException {
        File imageFile = File.createTempFile(
                "image-" + UUID.randomUUID().toString(),
                ".jpg",
                context.getCacheDir()
        );

        mCurrentMediaPath = "file:" + imageFile.getAbsolutePath();

        return imageFile;
    }

    /**
     * The camera app writes the photo into the FileProvider URI instead of returning it in the
     * result Intent. That is why cameraPickerResult reads the path saved by createImageFile rather
     * than its data argument.
     */
    private void initiateCamera(final Activity activity) {
        try {
            File imageFile = createImageFile(activity);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The authority is the package name plus ".provider" and must match a FileProvider
            // declared for the app. Otherwise getUriForFile throws and the catch rejects with
            // E_FAILED_TO_OPEN_CAMERA.
            mCameraCaptureURI = FileProvider.getUriForFile(activity,
                    activity.getApplicationContext().getPackageName() + ".provider",
                    imageFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraCaptureURI);

            // front camera

            if (this.useFrontCamera) {
                // Three keys are set because camera apps differ in which one, if any, they read.
                // Apps that read none open their default lens.
                cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                cameraIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                cameraIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
            }

            // try launch

            if (cameraIntent.resolveActivity(activity.getPackageManager()) == null) {
                resultCollector.notifyProblem(E_CANNOT_LAUNCH_CAMERA, "Cannot launch camera");
                return;
            }

            // Returns immediately; the promise stays pending until the camera app finishes and
            // onActivityResult runs.
            activity.startActivityForResult(cameraIntent, CAMERA_PICKER_REQUEST);

        } catch (Exception e) {
            resultCollector.notifyProblem(E_FAILED_TO_OPEN_CAMERA, e);
        }
    }

    private void setConfiguration(final ReadableMap options) {
        // hasKey comes first because getBoolean throws on a missing key, so a missing or false
        // value means the default lens.
        this.useFrontCamera = options.hasKey("useFrontCamera") && options.getBoolean("useFrontCamera");
        this.options = options;
    }

    /**
     * FEATURE_CAMERA covers a back-facing camera and FEATURE_CAMERA_ANY covers any camera, so a
     * device with only a front camera still passes.
     */
    private boolean isCameraAvailable(final Activity activity) {
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Runs callback at once when every permission is already granted. Otherwise it requests only
     * the missing ones and runs callback from the permission result. Rejections from this method
     * go straight to promise rather than through resultCollector.
     */
    private void permissionsCheck(final Activity activity, final Promise promise, final List<String> requiredPermissions, final Callable<Void> callback) {
        List<String> missingPermissions = new ArrayList<>();

        for (String permission : requiredPermissions) {
            int status = ContextCompat.checkSelfPermission(activity, permission);
            if (status != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }

        if (!missingPermissions.isEmpty()) {
            // Request for missing permissions
            ((PermissionAwareActivity) activity).requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), 1, new PermissionListener() {
                @Override
                public boolean onRequestPermissionsResult(final int requestCode,
                                                          final String[] permissions,
                                                          final int[] grantResults) {
                    // 1 is the request code passed to requestPermissions just above. Returning
                    // true lets React Native drop this listener after the one result.
                    if (requestCode == 1) {
                        for (int grantResult : grantResults) {
                            // A single denied permission is enough to reject, and the camera
                            // callback does not run.
                            if (grantResult == PackageManager.PERMISSION_DENIED) {
                                promise.reject(E_PERMISSIONS_MISSING, "Required permission missing");
                                return true;
                            }
                        }

                        try {
                            callback.call();
                        } catch (Exception e) {
                            promise.reject(E_CALLBACK_ERROR, "Unknown error", e);
                        }
                    }

                    return true;
                }
            });

            return;
        }

        // All required permissions granted
        try {
            callback.call();
        } catch (Exception e) {
            promise.reject(E_CALLBACK_ERROR, "Unknown error", e);
        }
    }

    private BitmapFactory.Options validateImage(String path) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        BitmapFactory.decodeFile(path, options);

        if (options.outMimeType == null || options.outWidth == 0 || options.outHeight == 0) {
            throw new Exception("Invalid image selected");
        }

        return options;
    }

    private WritableMap getImage(final Activity activity, final String path) throws Exception {
        WritableMap image = new WritableNativeMap();

        if (path.startsWith("http://") || path.startsWith("https://")) {
            throw new Exception("Cannot select remote files");
        }

        image.putString("path", "file://" + path);

        return image;
    }

    private WritableMap getSelection(final Activity activity) throws Exception {
        // Uri.parse keeps only the path part of the saved "file:" string. A null or empty path
        // throws, and the caller rejects with E_NO_IMAGE_DATA_FOUND.
        String path = Uri.parse(mCurrentMediaPath).getPath();

        if (path == null || path.isEmpty()) {
            throw new Exception("Cannot resolve asset path.");
        }

        return getImage(activity, path);
    }

    private void cameraPickerResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        // Backing out of the camera app arrives as RESULT_CANCELED and rejects with
        // E_PICKER_CANCELLED.
        if (resultCode == Activity.RESULT_CANCELED) {
            resultCollector.notifyProblem(E_PICKER_CANCELLED_KEY, E_PICKER_CANCELLED_MSG);
        } else if (resultCode == Activity.RESULT_OK) {
            if (mCameraCaptureURI == null) {
                resultCollector.notifyProblem(E_NO_IMAGE_DATA_FOUND, "Cannot resolve image url");
                return;
            }

            try {
                // The collector was set up with multiple false, so notifySuccess resolves at once
                // and this count does not change the outcome.
                resultCollector.setWaitCount(1);
                WritableMap result = getSelection(activity);
                if (result != null) {
                    resultCollector.notifySuccess(result);
                }
            } catch (Exception e) {
                // The exception's message becomes the rejection message, for example "Cannot
                // resolve asset path." or "Cannot select remote files".
                resultCollector.notifyProblem(E_NO_IMAGE_DATA_FOUND, e.getMessage());
            }
        }
    }

    @Override
    public String getName() {
        return "AndroidNativeModule";
    }

    @Override
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        // Results for other request codes belong to other listeners and pass through untouched.
        if (requestCode == CAMERA_PICKER_REQUEST) {
            cameraPickerResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Required by the `ActivityEventListener` interface; nothing to handle here.
    }

    // Collects picker results and settles the pending promise once

    static class ResultCollector {
        private Promise promise;
        private boolean multiple;
        /**
         * Set after the first resolve or reject; isRequestValid then turns away all later
         * notifications.
         */
        private boolean resultSent;
        /**
         * In multiple mode each success is appended to arrayResult, and the promise resolves when
         * waitCounter reaches waitCount. With waitCount 3, the third notifySuccess resolves an
         * array of three maps.
         */
        private int waitCount;
        private WritableArray arrayResult;
        private AtomicInteger waitCounter;

        synchronized void setup(final Promise promise, final boolean multiple) {
            this.promise = promise;
            this.multiple = multiple;
            this.resultSent = false;
            this.waitCount = 0;
            this.waitCounter = new AtomicInteger(0);
            // arrayResult is only created in multiple mode; single mode resolves with the map
            // itself.
            if (this.multiple) {
                arrayResult = new WritableNativeArray();
            }
        }

        synchronized void setWaitCount(final int count) {
            waitCount = count;
            // A fresh counter restarts counting from zero for the new expected total.
            waitCounter = new AtomicInteger(0);
        }

        /**
         * False before setup has provided a promise or once a result was sent, so every notify
         * call after the first settled one returns without effect.
         */
        private synchronized boolean isRequestValid() {
            return !resultSent && promise != null;
        }

        synchronized void notifySuccess(final WritableMap result) {
            if (!isRequestValid()) {
                return;
            }

            if (!multiple) {
                promise.resolve(result);
                resultSent = true;
            } else {
                arrayResult.pushMap(result);
                if (waitCounter.addAndGet(1) == waitCount) {
                    promise.resolve(arrayResult);
                    resultSent = true;
                }
            }
        }

        synchronized void notifyProblem(final String code, final String message) {
            if (!isRequestValid()) {
                return;
            }

            promise.reject(code, message);
            resultSent = true;
        }

        synchronized void notifyProblem(final String code, final Throwable throwable) {
            if (!isRequestValid()) {
                return;
            }

            promise.reject(code, throwable);
            resultSent = true;
        }
    }
}
