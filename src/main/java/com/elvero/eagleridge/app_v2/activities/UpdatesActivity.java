/*
 * Hosts the updates screen without a toolbar and listens to two local broadcast streams while
 * resumed. One stream opens a single update page; the other handles transitions through
 * TransitionModuleReceiver. Both receivers are created in onResume and unregistered in onPause.
 */
package com.elvero.eagleridge.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.eagleridge.app_v2.fragments.UpdatesFragment;
import com.elvero.eagleridge.app_v2.modules.TransitionModule;
import com.elvero.eagleridge.app_v2.modules.UpdatesModule;
import com.elvero.eagleridge.app_v2.receivers.TransitionModuleReceiver;

import java.util.HashMap;

public class UpdatesActivity extends ReactNativeNavigationActivity {
    /**
     * Recreated on every resume; the instance registered at that time is the one unregistered in
     * onPause.
     */
    private BroadcastReceiver mUpdatesBroadcastReceiver;
    /**
     * Paired with the updates receiver and follows the same register-on-resume,
     * unregister-on-pause cycle.
     */
    private BroadcastReceiver mTransitionBroadcastReceiver;

    @Override
    public Fragment getModuleFragment() {
        final UpdatesFragment fragment = UpdatesFragment.newInstance();
        refresh(fragment);
        return fragment;
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both receivers are removed together, because onResume always registers both of them.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdatesBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTransitionBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerUpdatesBroadCastReceiver();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void registerUpdatesBroadCastReceiver() {
        mUpdatesBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                HashMap data = (HashMap)intent.getExtras().get("data");
                String actionType = intent.getAction();
                // Only SINGLE_UPDATE_PAGE is handled; any other action that matches the filter is
                // ignored.
                switch (actionType) {
                    case "SINGLE_UPDATE_PAGE":
                        // Opens the single update screen and passes the broadcast's data map on
                        // unchanged as its data extra.
                        final Intent singleUpdateIntent = new Intent(UpdatesActivity.this, SingleUpdateActivity.class);
                        singleUpdateIntent.putExtra("data", data);
                        
                        startActivity(singleUpdateIntent);
                        break;
                    
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdatesBroadcastReceiver,
                UpdatesModule.getBroadcastIntentFilter());

        mTransitionBroadcastReceiver = new TransitionModuleReceiver(this);
        // Uses TransitionModule's NoSingleUpdatePage filter, unlike the full transition filter
        // registered by the video player and workflow activities.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mTransitionBroadcastReceiver, TransitionModule.getBroadcastIntentFilterNoSingleUpdatePage());
    }
}
