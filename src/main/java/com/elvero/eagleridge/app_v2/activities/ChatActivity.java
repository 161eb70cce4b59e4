/*
 * Shows a chat conversation: getData() is handed to the fragment, and while the screen is in front
 * a TransitionModuleReceiver listens on the local broadcast manager with TransitionModule's
 * filter. Each onResume registers a new receiver and the following onPause unregisters it, so
 * registrations never pile up.
 */
package com.elvero.eagleridge.app_v2.activities;

import android.content.BroadcastReceiver;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.eagleridge.app_v2.fragments.ChatRootViewFragment;
import com.elvero.eagleridge.app_v2.modules.TransitionModule;
import com.elvero.eagleridge.app_v2.receivers.TransitionModuleReceiver;

/**
 * Hosts ChatRootViewFragment with no toolbar, given the "data" extra (the conversation to open).
 * Transition broadcasts are handled only between onResume and onPause.
 */
public class ChatActivity extends ReactNativeNavigationActivity {
    private BroadcastReceiver mTransitionBroadcastReceiver;

    @Override
    public Fragment getModuleFragment() {
        final ChatRootViewFragment fragment = ChatRootViewFragment.newInstance(getData());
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
        // This removes the receiver that the last onResume stored in the field.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTransitionBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerBroadcastReceiver();
    }

    private void registerBroadcastReceiver() {
        // A new receiver is made on every resume, so the field always holds the one currently
        // registered.
        mTransitionBroadcastReceiver = new TransitionModuleReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mTransitionBroadcastReceiver, TransitionModule.getBroadcastIntentFilter());
    }
}
