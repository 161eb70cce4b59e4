package com.elvero.eagleridge.app_v2.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.elvero.eagleridge.app_v2.logic.ReactManager;
import com.elvero.eagleridge.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.eagleridge.base.managers.admin.AdminManager;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

/**
 * Base of every screen. ReactManager builds the shared React instance in BEFORE_CREATE, so each
 * screen moves it through resume, pause and destroy itself and hands it activity results, which
 * is how native modules such as AndroidNativeModule hear the camera. It also keeps the listener of
 * a permission request made from JS, and sets the system bar look.
 */
public class ReactBaseActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler,
        PermissionAwareActivity {

    /**
     * The listener of the last permission request from JS. A later request replaces it.
     */
    private PermissionListener mPermissionListener;

    /**
     * The screen the app opens once the user is in. Nothing else names it, so every launcher
     * (splash, deep link, loader, company switch, kiosk) asks for it here.
     */
    public static Class<?> getAppActivityClass() {
        return AppRootActivity.class;
    }

    private ReactInstanceManager getReactInstanceManager() {
        return ReactManager.getInstance().getReactInstanceManager(getApplication());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes this the React context's current activity, so modules act on the screen in front.
        getReactInstanceManager().onHostResume(this, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getReactInstanceManager().onHostPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getReactInstanceManager().onHostDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getReactInstanceManager().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Called when JS leaves a back press unhandled. It skips any subclass onBackPressed, so the
     * fragment back stack of ReactNativeNavigationActivity is not popped here.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    /**
     * Below API 23 ActivityCompat answers at once with the install-time grants.
     */
    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        mPermissionListener = listener;
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * The JS listener hears every result first. It is dropped once it returns true; until then it
     * keeps hearing later results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (mPermissionListener != null
                && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            mPermissionListener = null;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Content is drawn behind transparent status and navigation bars, for full-screen art.
     */
    protected void transparentStatusAndNavigation() {
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        // The translucent flags would draw a scrim over the bars, so they are cleared and the
        // window draws the (transparent) bar backgrounds itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    /**
     * Light: a white status bar with dark icons. Otherwise the theme's primary colour with light
     * icons. Dark icons need API 23, so below it a light request also gets the primary colour,
     * since white icons on white would vanish.
     */
    public void updateSystemBarTheme(boolean isLight) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (isLight && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.setStatusBarColor(Color.WHITE);
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            window.setStatusBarColor(ThemeDataSourceManager.getInstance(this).primaryColor(this));
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * The admin tab is drawn light, the user tabs in the theme colour. Must run on the UI thread.
     */
    public void handleAdminTabState() {
        updateSystemBarTheme(AdminManager.getInstance().isAdminTabActive());
    }
}
