/*
 * Shows the single-update fragment full-screen without a toolbar. While resumed, it passes
 * transition broadcasts to a TransitionModuleReceiver bound to this activity. The receiver is
 * registered in each onResume and removed in onPause, so a backgrounded instance does not act on
 * navigation broadcasts.
 */
package com.elvero.eagleridge.app_v2.activities;

import android.content.BroadcastReceiver;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.eagleridge.app_v2.fragments.SingleUpdateFragment;
import com.elvero.eagleridge.app_v2.modules.TransitionModule;
import com.elvero.eagleridge.app_v2.receivers.TransitionModuleReceiver;

public class SingleUpdateActivity extends ReactNativeNavigationActivity {

    private BroadcastReceiver mTransitionBroadcastReceiver;

    @Override
    public Fragment getModuleFragment() {
        SingleUpdateFragment fragment = SingleUpdateFragment.newInstance();
        // The fragment is refreshed before the base class receives it.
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
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTransitionBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerBroadcastReceiver();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void registerBroadcastReceiver() {
        // A fresh receiver is created on every resume, and the field tracks it so that onPause
        // unregisters this exact instance.
        mTransitionBroadcastReceiver = new TransitionModuleReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver( mTransitionBroadcastReceiver, TransitionModule.getBroadcastIntentFilter());
    }
}
