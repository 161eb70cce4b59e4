/*
 * Shows a loading screen while two jobs run side by side: the React Native context loads, and, for
 * a logged-in user who is not on a kiosk, a login request runs with cached credentials. The screen
 * is left only after React reports that its index has loaded, through the "ON_FINISH_INDEX_LOAD"
 * local broadcast. Whichever job finishes last makes the move: the login callbacks check
 * mReactLoaded, and onReactLoadFinish checks the login flags. The flags then choose
 * SplashActivity, the app activity or ErrorActivity, and a successful login also saves the
 * returned theme data and its downloaded logo.
 */
package com.elvero.eagleridge.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.eagleridge.app.MainApplication;
import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.logic.BaseNotificationsManager;
import com.elvero.eagleridge.app_v2.logic.LoginManager;
import com.elvero.eagleridge.app_v2.logic.ReactManager;
import com.elvero.eagleridge.app_v2.modules.IndexLoadModule;
import com.elvero.eagleridge.base.managers.ImagesManager;
import com.elvero.eagleridge.base.managers.PreferencesDataManager;
import com.elvero.eagleridge.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.eagleridge.base.networking.Contracts.LoginBaseResponse;
import com.elvero.eagleridge.base.networking.Contracts.ThemeData;
import com.elvero.eagleridge.base.networking.MobiLessonRequestManager;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;

public class AppLoaderActivity extends ReactBaseActivity {

    private BroadcastReceiver mNavigationBroadcastReceiver;

    /**
     * Set once the index-load broadcast arrives; login callbacks read it to decide whether to
     * navigate at once or leave that to onReactLoadFinish.
     */
    private boolean mReactLoaded = false;
    /**
     * Set only when a login response carries theme data; launchSplashActivity reads it to choose
     * between SplashActivity and the app activity.
     */
    private boolean mLoginRequestSucceeded = false;
    /**
     * Recorded for every failure except a 401 while the user is logged in; the code stays -1 until
     * then, and launchErrorActivity maps 0 to the noInternet flag.
     */
    private boolean mLoginRequestHasFailed = false;
    private int mFailureResponseCode = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_loader);

        // The receiver exists before initializeReactNativeBundle starts loading in the background,
        // so the index-load broadcast cannot arrive with no receiver to catch it.
        registerNavigationBroadCastReceiver();
        initReactPrerequisites();

        initializeReactNativeBundle();
        setSplashImage();

        // Logged-out users and kiosk devices send no login request; onReactLoadFinish sends them
        // straight to SplashActivity, because mLoginRequestSucceeded stays false.
        if (isUserLoggedIn() && !isKiosk()) {
            LogInWithCachedCredentials();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver lives exactly as long as this
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNavigationBroadcastReceiver);
    }

    // <editor-fold desc="Requests">

    boolean isKiosk() {
        return ThemeDataSourceManager.getInstance(this).isKiosk(this);
    }

    boolean isUserLoggedIn() {
        return LoginManager.getInstance().isUserLoggedin();
    }

    /**
     * The true argument is passed on unchanged, whereas the live refresh in AppRootActivity passes
     * false; a JSONException is only printed and changes no login flag.
     */
    void LogInWithCachedCredentials() {
        try {
            MobiLessonRequestManager.performLoginRequest(this, createLoginRequestListener(), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected MobiLessonRequestManager.OnRequestListener createLoginRequestListener() {
        return new MobiLessonRequestManager.OnRequestListener() {
            @Override
            public void onRequestStarted() {
            }

            @Override
            public void onRequestCompleted(Object response) {
                handleRequestCompleted(response);
            }

            @Override
            public void onRequestFailed(int responseCode) {
                onLoginFailed(responseCode);
            }
        };
    }

    /**
     * For example, a responseCode of 0 stores 0 and, once React has loaded, opens ErrorActivity
     * with noInternet true, while 500 opens it with noInternet false. After a 401 logout,
     * mLoginRequestSucceeded is still false, so launchSplashActivity picks SplashActivity.
     */
    protected void onLoginFailed(int responseCode) {
        // 401: the cached credentials were rejected
        if (LoginManager.getInstance().isUserLoggedin() && responseCode == 401) {
            LoginManager.getInstance().logout(this);
            // Once React has loaded, onReactLoadFinish will not run again to leave the loader.
            if (mReactLoaded) {
                launchSplashActivity();
            }
        } else {
            mLoginRequestHasFailed = true;
            mFailureResponseCode = responseCode;
            if (mReactLoaded) {
                launchErrorActivity();
            }
        }
    }

    private void launchErrorActivity() {
        // ErrorActivity gets a "data" HashMap extra whose only entry is noInternet.
        Intent errorIntent = new Intent(this, ErrorActivity.class);
        HashMap<String, Object> data = new HashMap<>();
        // a response code of 0 means no connection
        boolean noInternet = mFailureResponseCode == 0;
        data.put("noInternet", noInternet);
        errorIntent.putExtra("data", data);

        // Finishing the loader first keeps Back in ErrorActivity from returning to this screen.
        finish();
        startActivity(errorIntent);
    }

    protected void handleRequestCompleted(Object response) {
        // The cast expects the login request to deliver a LoginBaseResponse; a response without
        // theme data sets no flag at all.
        LoginBaseResponse loginBaseResponse = (LoginBaseResponse) response;
        if (loginBaseResponse != null) {
            if (loginBaseResponse.getThemeData() != null) {
                ThemeData themeData = loginBaseResponse.getThemeData();

                // The listener saves the downloaded image as the theme logo, so the next call to
                // setSplashImage can find a cached bitmap.
                ThemeDataSourceManager.getInstance(null).saveThemeData(this, themeData, createDownloadImageRequestListener());

                ((MainApplication) getApplication()).googleAnalyticsSendData();
                mLoginRequestSucceeded = true;

                if (mReactLoaded) {
                    launchSplashActivity();
                }
            }
        }
    }
    // </editor-fold>

    // <editor-fold desc="Transitions">
    void launchSplashActivity() {
        // After a successful login, a pending deep link needs both the preference flag and a
        // non-empty conversation id to go to SplashActivity. For example, a true flag with an
        // empty id fails TextUtils.isEmpty, so the intent extras are handed on and the class from
        // getAppActivityClass opens.
        Intent intent = null;
        if (mLoginRequestSucceeded) {
            boolean shouldDoDeepLinking = PreferencesDataManager.getInstance().getCommonPrefBool("PREF_SHOULD_DO_DEEP_LINKING");
            boolean isThereAnyConversationIdToHandle = !TextUtils.isEmpty(PreferencesDataManager.getInstance().getCommonPrefString("PREF_SHOULD_DO_DEEP_LINKING_WITH_CONVERSATION_ID"));
            if (shouldDoDeepLinking && isThereAnyConversationIdToHandle) {
                intent = new Intent(this, SplashActivity.class);
            } else {
                handleIntentExtras();
                intent = new Intent(this, getAppActivityClass());
            }
        } else {
            intent = new Intent(this, SplashActivity.class);
        }
        finish();
        startActivity(intent);
    }

    //</editor-fold>

    //<editor-fold desc="ReactNative Logic">
    void initializeReactNativeBundle() {
        // Both branches attach the same kind of listener; a context is created if creation never
        // started, and otherwise recreated so a fresh load runs. Navigation waits for the
        // broadcast, not for this listener.
        ReactInstanceManager instanceManager = ReactManager.getInstance().getReactInstanceManager(getApplication());
        if (!instanceManager.hasStartedCreatingInitialContext()) {
            instanceManager.addReactInstanceEventListener(onReactFinishLoad());
            instanceManager.createReactContextInBackground();
        } else {
            instanceManager.addReactInstanceEventListener(onReactFinishLoad());
            instanceManager.recreateReactContextInBackground();
        }
    }

    void initReactPrerequisites() {
    }

    void startFirstReactNativeActivity() {
        startActivity(new Intent(this, SplashActivity.class));
    }

    /**
     * Each call returns a new listener, and the only thing it does is detach itself from the
     * shared manager.
     */
    ReactInstanceManager.ReactInstanceEventListener onReactFinishLoad() {
        return new ReactInstanceManager.ReactInstanceEventListener() {
            @Override
            public void onReactContextInitialized(ReactContext context) {
                // Removed once called, so the shared instance manager does not keep this activity.
                ReactManager.getInstance().getReactInstanceManager(getApplication()).removeReactInstanceEventListener(this);
            }
        };
    }

    // </editor-fold>

    // <editor-fold desc="Theme Data Logos">
    void setSplashImage() {
        ImageView imageView = findViewById(R.id.imageView1);
        // A cached theme logo is shown at once; without one, a fixed default logo is downloaded
        // off the main thread into the same view.
        Bitmap bitmap = ThemeDataSourceManager.getInstance(this).themeLogo(this);

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            String url = "https://assets.example/shared/logo/logo400x400.jpg";
            new DownloadImageTask(findViewById(R.id.imageView1)).execute(url);
        }
    }

    /**
     * The View parameter matches the signature Android uses for layout onClick handlers; it opens
     * SplashActivity without finishing the loader.
     */
    public void performServerLogin(View view) {
        startFirstReactNativeActivity();
    }

    private ImagesManager.OnDownloadImageListener createDownloadImageRequestListener() {
        // Only a successful download goes on to saving; a failed one is ignored, and the saving
        // listener also ignores its result.
        return new ImagesManager.OnDownloadImageListener() {
            @Override
            public void onDownloadImageCompleted(Bitmap image) {
                ThemeDataSourceManager.getInstance(null).saveThemeLogo(AppLoaderActivity.this, image, createSaveThemeLogoRequestListener());
            }

            @Override
            public void onDownloadImageFailed(String url) {
            }
        };
    }

    private ImagesManager.OnSaveImageListener createSaveThemeLogoRequestListener() {
        return new ImagesManager.OnSaveImageListener() {
            @Override
            public void onSaveImageCompleted(boolean result) {
            }
        };
    }

    /**
     * Download Image to immediate view
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is used; try-with-resources closes the stream even when decoding
            // throws.
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try (InputStream in = new URL(urldisplay).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }
    // </editor-fold>

    // <editor-fold desc="Deep Linking">
    private void handleIntentExtras() {
        // Runs only on the route to the app activity, handing this activity's launching intent to
        // a new BaseNotificationsManager.
        new BaseNotificationsManager().handleIntentExtras(this, getIntent());
    }

    //</editor-fold>

    // <editor-fold desc="Navigation BroadCast">
    void onReactLoadFinish() {
        // When this runs, the login may be done or still pending. Logged-out or kiosk users go to
        // SplashActivity; a login that already succeeded or failed is acted on here; a pending one
        // does nothing, and its callback navigates later because mReactLoaded is now true.
        mReactLoaded = true;
        if (!isUserLoggedIn() || isKiosk()) {
            launchSplashActivity();
        } else if (mReactLoaded && mLoginRequestSucceeded) {
            launchSplashActivity();
        } else if (mReactLoaded && mLoginRequestHasFailed) {
            launchErrorActivity();
        }
    }

    public void registerNavigationBroadCastReceiver() {
        // Only "ON_FINISH_INDEX_LOAD" is acted on among the intents matched by IndexLoadModule's
        // filter.
        mNavigationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "ON_FINISH_INDEX_LOAD":
                        onReactLoadFinish();
                        break;
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mNavigationBroadcastReceiver, IndexLoadModule.getBroadcastIntentFilter());
    }
    // </editor-fold>
}
