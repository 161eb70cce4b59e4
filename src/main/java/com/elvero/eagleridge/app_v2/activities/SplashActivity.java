/*
 * Decides the first screen at startup and routes the user from there, placing every screen
 * fragment in main_container. A kiosk login is shown when kiosk mode has a stored kiosk device
 * token. A saved login goes straight into the main app. Otherwise a development build shows the
 * dev tools screen, and any other build shows a timed splash followed by login or signup. While
 * the activity is resumed, a local broadcast receiver handles the SIGNUP_CONTINUE and
 * CUSTOMIZE_SERVER actions from the signup module. When the deep-linking preference is set, a
 * login request runs first, and its listener opens a chat, the main activity or a failure path.
 */
package com.elvero.eagleridge.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.eagleridge.app.MainApplication;
import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.fragments.ReactBaseFragment;
import com.elvero.eagleridge.app_v2.fragments.SplashFragment;
import com.elvero.eagleridge.app_v2.fragments.dev.DevToolsFragment;
import com.elvero.eagleridge.app_v2.fragments.login.LoginRootViewFragment;
import com.elvero.eagleridge.app_v2.logic.BaseNotificationsManager;
import com.elvero.eagleridge.app_v2.logic.LoginManager;
import com.elvero.eagleridge.app_v2.logic.chat_notifications.ChatNotificationsManager;
import com.elvero.eagleridge.app_v2.modules.SignupModule;
import com.elvero.eagleridge.app_v2.utils.Utils;
import com.elvero.eagleridge.base.managers.PreferencesDataManager;
import com.elvero.eagleridge.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.eagleridge.base.managers.UserDataManager;
import com.elvero.eagleridge.base.networking.Contracts.ThemeData;
import com.elvero.eagleridge.base.networking.MobiLessonRequestManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends ReactBaseActivity implements FragmentManager.OnBackStackChangedListener {
    /**
     * Built anew in each onResume and unregistered in onPause, so it only receives while this
     * activity is in the foreground.
     */
    private BroadcastReceiver mSplashActivityBroadcastReceiver;
    /**
     * Cached in onCreate before anything else, because every fragment swap and the back-stack
     * listener calls go through it.
     */
    private FragmentManager mFragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mFragmentManager = getSupportFragmentManager();
        transparentStatusAndNavigation();

        // Hands the launch intent to the notifications manager before any routing decision is
        // made.
        handleIntentExtras();

        final UserDataManager userDataManager = UserDataManager.getInstance();

        final boolean savedLoginData = LoginManager.getInstance().isUserLoggedin();
        final Boolean isKioskMode = ThemeDataSourceManager.getInstance(this).isKiosk(this);
        
        // The kiosk check comes first, so a kiosk device with a stored token gets the kiosk login
        // even when a user login is also saved.
        if (isKioskMode && userDataManager.getKioskDeviceToken() != null)
            displayKioskFragment();
        else if (savedLoginData) {
            tryLoggingIn();
        }
        else {
            // The development branch is chosen by a resource flag, so build configuration decides
            // between the dev tools screen and the normal login flow.
            if (getResources().getBoolean(R.bool.is_development))
                displayDevOptionView();
            else
                displayLoginOrSignup();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver created in the matching onResume; the next onResume creates and
        // registers a fresh one.
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(mSplashActivityBroadcastReceiver);
        mFragmentManager.removeOnBackStackChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerSplashActivityBroadcastReceiver();
        mFragmentManager.addOnBackStackChangedListener(this);
    }

    private void handleIntentExtras() {
        // A new BaseNotificationsManager is created for each call, so no notification state is
        // kept on this activity.
        new BaseNotificationsManager().handleIntentExtras(this, getIntent());
    }
    
    public void tryLoggingIn() {
        // Delegates to launchApp, which checks the login state again itself.
        launchApp(false);
    }

    public void displayLoginOrSignup() {
        final Fragment loginRootView = LoginRootViewFragment.newInstance(LoginRootViewFragment.LoginTypeEnum.defaultLogin);
        // The login fragment appears only after the splash delay in displaySplashAndTransition.
        displaySplashAndTransition(loginRootView);
    }

    public void displayDevOptionView() {
        // Swaps in the dev tools screen directly, with no splash delay.
        final FragmentTransaction ft = mFragmentManager.beginTransaction();
        final Fragment fragment = new DevToolsFragment();
        ft.replace(R.id.main_container, fragment);
        ft.commit();
    }

    public void displayKioskFragment() {
        final Fragment fragment = LoginRootViewFragment.newInstance(LoginRootViewFragment.LoginTypeEnum.kioskUserLogin);
        final FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.replace(R.id.main_container, fragment);
        ft.commit();
    }

    /**
     * Has three outcomes: a logged-in user with the deep-link flag set goes through a login
     * request first; any other logged-in user goes straight to the main app activity; a user who
     * is not logged in gets the phone number login fragment.
     */
    protected void launchApp(Boolean fromLogin) {
        if (LoginManager.getInstance().isUserLoggedin()) {
            if (PreferencesDataManager.getInstance().getCommonPrefBool("PREF_SHOULD_DO_DEEP_LINKING")) {
                try {
                    // The result of this request arrives in the listener from
                    // createLoginForDeepLinkRequestListener, which either opens a chat or the main
                    // activity, or calls onLoginFailed.
                    MobiLessonRequestManager.performLoginRequest(this, createLoginForDeepLinkRequestListener(), false);
                }
                catch (JSONException e) {
                }
            }
            else {
                // launch the main react activity
                final Intent intent = new Intent(this, ReactBaseActivity.getAppActivityClass());
                // Forwards the launch intent's extras to the main activity, and CLEAR_TOP with
                // SINGLE_TOP reuses an existing instance of it in the task instead of stacking a
                // new one.
                intent.putExtras(getIntent());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

                // refresh login relevant data for the react side
                LoginManager.getInstance().refreshReactLoginData();
                // Finishing removes the splash from the back stack, so back from the main app does
                // not return here.
                finish();
            }
        }
        else {
            final FragmentTransaction ft = mFragmentManager.beginTransaction();
            final Fragment loginRootView = LoginRootViewFragment.newInstance(LoginRootViewFragment.LoginTypeEnum.phoneNumberLogin);
            ft.replace(R.id.main_container, loginRootView);
            // Allows state loss because this path can run from a network callback or a broadcast,
            // possibly after the activity state has been saved.
            ft.commitAllowingStateLoss();
            if (getResources().getBoolean(R.bool.is_development))
                ((MainApplication)getApplication()).afterSelectServerAndThemeInDevelopmentMode();
        }
    }

    /**
     * Adapts the request callbacks to this activity; starting the request does nothing, success
     * and failure go to the two handlers below.
     */
    protected MobiLessonRequestManager.OnRequestListener createLoginForDeepLinkRequestListener() {
        return new MobiLessonRequestManager.OnRequestListener() {
            @Override
            public void onRequestStarted() {
            }

            @Override
            public void onRequestCompleted(Object result) {
                handleDeepLinkLoginRequestSuccess(result);
            }

            @Override
            public void onRequestFailed(int statusCode) {
                onLoginFailed(statusCode);
            }
        };
    }

    public void handleDeepLinkLoginRequestSuccess(Object result) {
        String conversationId = PreferencesDataManager.getInstance().getCommonPrefString("PREF_SHOULD_DO_DEEP_LINKING_WITH_CONVERSATION_ID");
        
        // Takes the chat branch only when the deep-link flag is still set and a conversation id is
        // stored; any other case opens the main activity exactly as launchApp does.
        if (PreferencesDataManager.getInstance().getCommonPrefBool("PREF_SHOULD_DO_DEEP_LINKING") && !TextUtils.isEmpty(conversationId) ) {
            // Clears the flag before navigating, so a later launch takes the normal launchApp path
            // and does not repeat the login request.
            PreferencesDataManager.getInstance().setCommonPrefBool("PREF_SHOULD_DO_DEEP_LINKING", false);
            
            launchAppWithChatDeepLink(conversationId);
        }
        else {
            // launch the main react activity
            final Intent i = new Intent(this, ReactBaseActivity.getAppActivityClass());
            i.putExtras(getIntent());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);

            // refresh login relevant data for the react side
            LoginManager.getInstance().refreshReactLoginData();
            finish();
        }
    }

    void launchAppWithChatDeepLink(String conversationId) {
        // refresh login relevant data for the react side
        LoginManager.getInstance().refreshReactLoginData();
        
        Intent chatActivity = new Intent(this, ChatActivity.class);
        
        Bundle data = new Bundle();
        // The serialized deep-link object for the conversation becomes the chat activity's data
        // extra.
        data.putSerializable("data", ChatNotificationsManager.getInstance().getConversationDeeplink(conversationId));
        chatActivity.putExtras(data);

        // Clears the stored conversation id once it has been read, so the same deep link is not
        // handled twice.
        PreferencesDataManager.getInstance().setCommonPrefString("PREF_SHOULD_DO_DEEP_LINKING_WITH_CONVERSATION_ID", "");

        ChatNotificationsManager.getInstance().hideChatNotifications(this, conversationId);

        // open the chat on top of the main app activity
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        taskStackBuilder.addNextIntent(new Intent(this, ReactBaseActivity.getAppActivityClass()));
        taskStackBuilder.addNextIntent(chatActivity);
        taskStackBuilder.startActivities();

        finish();
    }

    /**
     * The failure status decides the outcome. A 401 while a login is stored logs the user out and
     * shows the default login. A 200 shows the default login without logging out. Any other status
     * opens the error screen, for example 0 sets noInternet to true and 500 sets it to false.
     */
    protected void onLoginFailed(int statusCode) {
        if (LoginManager.getInstance().isUserLoggedin() && statusCode == 401) {
            LoginManager.getInstance().logout(this);

            final FragmentTransaction ft = mFragmentManager.beginTransaction();
            final Fragment loginRootView = LoginRootViewFragment.newInstance(LoginRootViewFragment.LoginTypeEnum.defaultLogin);
            ft.replace(R.id.main_container, loginRootView);
            ft.commitAllowingStateLoss();
        } else if (statusCode == 200) {
            final FragmentTransaction ft = mFragmentManager.beginTransaction();
            final Fragment loginRootView = LoginRootViewFragment.newInstance(LoginRootViewFragment.LoginTypeEnum.defaultLogin);
            ft.replace(R.id.main_container, loginRootView);
            ft.commitAllowingStateLoss();
        } else {

            final Intent intent = new Intent(this, ErrorActivity.class);

            final HashMap data = new HashMap();
            // Status 0 is the only value reported to the error screen as a missing connection.
            data.put("noInternet", statusCode == 0);
            intent.putExtra("data", data);

            // This activity finishes before the error activity starts, so back from the error
            // screen does not return to the splash.
            finish();
            startActivity(intent);
        }
    }
    
    /**
     * Shows the splash fragment at once. After a delay of 4, in whatever unit Utils.delay takes,
     * it replaces the splash with the given fragment.
     */
    public void displaySplashAndTransition(final Fragment fragment) {
        final FragmentTransaction ft = mFragmentManager.beginTransaction();
        final Fragment splashFragment = new SplashFragment();
        ft.replace(R.id.main_container, splashFragment);
        ft.commit();
        
        Utils.delay(4, new Utils.DelayCallback() {
            @Override
            public void afterDelay() {
                final FragmentTransaction ft = mFragmentManager.beginTransaction();
                ft.replace(R.id.main_container, fragment);
                // Allows state loss because the delayed callback may fire after the activity has
                // saved its state.
                ft.commitAllowingStateLoss();
            }
        });
    }
    
    public void registerSplashActivityBroadcastReceiver() {
        mSplashActivityBroadcastReceiver = new BroadcastReceiver() {
            // Broadcasts are ignored when the activity is finishing, when there are no extras or
            // when the action is empty, so the switch below always has an action to match.
            public void onReceive(Context context, Intent intent) {
                // ignore broadcasts while the activity is finishing
                if (isFinishing())
                    return;

                final Bundle extras = intent.getExtras();
                if (extras == null)
                    return;

                String actionType = intent.getAction();
                if (TextUtils.isEmpty(actionType))
                    return;

                // The data map may be null when the extras do not contain it; handleLoginData
                // checks for null before use.
                HashMap data = (HashMap)extras.get("data");

                Log.d("SplashActivity", "onReceive:action=" + actionType);
                
                switch (actionType) {
                    // Stores the signup result as a login and then calls launchApp. That call
                    // enters the main app if the stored data logged the user in, and falls back to
                    // the phone number login if not.
                    case "SIGNUP_CONTINUE":
                        handleLoginData(data);
                        launchApp(false);
                        break;
                    // Saves the chosen server settings, then restarts the flow from the splash and
                    // login screen.
                    case "CUSTOMIZE_SERVER":
                        Log.d("SplashActivity", "CUSTOMIZE_SERVER data=" + data);
                        handleCustomServer(data);
                        displayLoginOrSignup();
                        break;
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mSplashActivityBroadcastReceiver, SignupModule.getBroadcastIntentFilter());
    }

    /**
     * Missing oneAppForAll or kioskMode keys default to false. Each flag is written to both the
     * common and the dev preferences, and kiosk mode also converts the saved theme to the
     * one-app-for-all setup.
     */
    private void handleCustomServer(HashMap data) {
        final ThemeDataSourceManager themeDataSourceManager = ThemeDataSourceManager.getInstance(this);
        final String customServerUrl = (String)data.get("serverUrl");
        final String serverName = (String)data.get("serverName");
        final boolean isOneAppForAll = data.containsKey("oneAppForAll") ? (boolean)data.get("oneAppForAll") : false;
        final boolean isKiosk = data.containsKey("kioskMode") ? (boolean)data.get("kioskMode") : false;

        // The saved theme data carries only the custom server URL.
        ThemeData themeData = new ThemeData();
        themeData.themeServerURL = customServerUrl;
        themeDataSourceManager.saveThemeData(this, themeData, null);
        PreferencesDataManager.getInstance().setCommonPrefBool("isOneAppForAll", isOneAppForAll);
        PreferencesDataManager.getInstance().setDevPrefBool("isOneAppForAll", isOneAppForAll);
        PreferencesDataManager.getInstance().setCommonPrefBool("isKiosk", isKiosk);
        PreferencesDataManager.getInstance().setDevPrefBool("isKiosk", isKiosk);
        if(isKiosk) {
            themeDataSourceManager.developmentModeConvertFromThemeToOneAppForAll(this);
        }
    }

    /**
     * The whole map is passed to LoginManager as JSON when it is non-empty, and the username and
     * password entries are also stored separately on UserDataManager when present.
     */
    private void handleLoginData(HashMap data) {
        if (data != null && !data.isEmpty()) {
            LoginManager.getInstance().onLogin(new JSONObject(data), null, this);
        }

        if( data != null && data.containsKey("username") ) {
            UserDataManager.getInstance().setLoginFirstKeyStr( (String) data.get("username") );
        }
        
        if( data != null && data.containsKey("password") ) {
            UserDataManager.getInstance().setLoginSecondKeyStr( (String) data.get("password") );
        }
    }

    @Override
    public void onBackStackChanged() {
        // After each back-stack change, whichever React fragment is now on top of main_container
        // is refreshed so it shows current data.
        final Fragment fragment = mFragmentManager.findFragmentById(R.id.main_container);
        if (fragment instanceof ReactBaseFragment) {
            ((ReactBaseFragment)fragment).refresh();
        }
    }
}
