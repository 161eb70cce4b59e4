/*
 * Entry screen for incoming links. A user who is already logged in is sent straight to
 * SplashActivity and this screen finishes. Otherwise it shows a link-login fragment for verify
 * links, or a splash fragment for anything else. While resumed it listens on the SignupModule
 * broadcast filter: a SIGNUP_CONTINUE broadcast hands its data to LoginManager and then calls
 * launchApp, which leaves this screen only once LoginManager reports a logged-in user.
 */
package com.elvero.eagleridge.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.fragments.LinkLoginFragment;
import com.elvero.eagleridge.app_v2.fragments.SplashFragment;
import com.elvero.eagleridge.app_v2.logic.LoginManager;
import com.elvero.eagleridge.app_v2.modules.SignupModule;

import java.util.HashMap;

import org.json.JSONObject;

public class DeepLinkActivity extends ReactBaseActivity {

    private FragmentManager mFragmentManager;

    /**
     * Recreated on every onResume and unregistered in onPause, so at most one receiver from this
     * activity is registered at a time, and only while it is resumed.
     */
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        mFragmentManager = getSupportFragmentManager();

        if (LoginManager.getInstance().isUserLoggedin()) {
            Intent startActivityIntent = new Intent(this, SplashActivity.class);
            startActivity(startActivityIntent);
            finish();

        } else {
            Intent receivedIntent = getIntent();
            receivedIntent.getAction();
            Uri data = receivedIntent.getData();

            FragmentTransaction _transaction;

            // The match is case-sensitive and looks at the path only. A path of "/Verify/abc"
            // opens LinkLoginFragment with the whole URI string, while "/verify/abc", "/Verify" or
            // a launch with no data URI all fall back to SplashFragment.
            if (data != null && data.getPath().startsWith("/Verify/")) {
                _transaction = mFragmentManager.beginTransaction();
                _transaction.replace(R.id.main_container, LinkLoginFragment.newInstance(data.toString()));
                _transaction.commit();
            } else {
                _transaction = mFragmentManager.beginTransaction();
                _transaction.replace(R.id.main_container, new SplashFragment());
                _transaction.commit();
            }
        }
    }

    /**
     * Does nothing unless LoginManager now reports a logged-in user, so a SIGNUP_CONTINUE with no
     * usable data leaves this screen in place. On success it opens the app activity with
     * NO_HISTORY and CLEAR_TOP, refreshes the React login data and finishes.
     */
    protected void launchApp() {
        if (LoginManager.getInstance().isUserLoggedin()) {
            Intent startActivityIntent = new Intent(DeepLinkActivity.this, ReactBaseActivity.getAppActivityClass());
            startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startActivityIntent);
            LoginManager.getInstance().refreshReactLoginData();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(DeepLinkActivity.this).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerSignupBroadCastReceiver();
    }

    public void registerSignupBroadCastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Ignores broadcasts once finish() has been called, for example a second
                // SIGNUP_CONTINUE that arrives after launchApp has already closed this screen.
                if (isFinishing()) {
                    return;
                }

                Bundle extras = intent.getExtras();

                if (extras == null) {
                    return;
                }

                String action = intent.getAction();

                if (TextUtils.isEmpty(action)) {
                    return;
                }

                HashMap<String, Object> data = (HashMap<String, Object>) extras.get("data");

                Log.d("DeepLinkActivity", "onReceive:action=" + action);
                switch (action) {
                    case "SIGNUP_CONTINUE":
                        // Login is attempted only with a non-empty map; launchApp runs either way
                        // and decides from the current login state.
                        if (data != null && !data.isEmpty()) {

                            LoginManager.getInstance().onLogin(new JSONObject(data), null, DeepLinkActivity.this);
                        }
                        launchApp();
                        break;
                    default:
                        break;
                }
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver((mBroadcastReceiver),
                SignupModule.getBroadcastIntentFilter());
    }
}
