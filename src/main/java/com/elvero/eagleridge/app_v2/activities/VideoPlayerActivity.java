/*
 * Hosts the video player screen without a toolbar and handles transition broadcasts through
 * TransitionModuleReceiver while resumed. Back simply finishes the activity.
 */
package com.elvero.eagleridge.app_v2.activities;

import android.content.BroadcastReceiver;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.eagleridge.app_v2.fragments.VideoPlayerFragment;
import com.elvero.eagleridge.app_v2.modules.TransitionModule;
import com.elvero.eagleridge.app_v2.receivers.TransitionModuleReceiver;

public class VideoPlayerActivity extends ReactNativeNavigationActivity {
    
    /**
     * A new receiver is created on every resume and the current instance is unregistered on pause.
     */
    private BroadcastReceiver mTransitionBroadcastReceiver;

    @Override
    public Fragment getModuleFragment() {
        final VideoPlayerFragment fragment = VideoPlayerFragment.newInstance();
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
        // Unregisters the receiver created in the matching onResume, so transitions are only
        // handled while this screen is in the foreground.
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
        mTransitionBroadcastReceiver = new TransitionModuleReceiver(this);
        // Registers with the full transition filter.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mTransitionBroadcastReceiver, TransitionModule.getBroadcastIntentFilter());
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
