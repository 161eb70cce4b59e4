/*
 * Shows the shift-schedule fragment built from this activity's data and listens on two channels
 * while resumed: the inherited deep-link navigation receiver and its own receiver on the
 * shift-schedule module's filter. A shift-schedule broadcast is handed to transitTo, which
 * recognises only the directory user page and adds that fragment on top; it ignores any other
 * action. Both receivers are registered in onResume and unregistered in onPause, through super for
 * the inherited one.
 */
package com.elvero.eagleridge.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.eagleridge.app_v2.fragments.DirectoryUserPageFragment;
import com.elvero.eagleridge.app_v2.fragments.ToolbarEnabledFragment;
import com.elvero.eagleridge.app_v2.fragments.shiftschedule.ShiftScheduleFragment;
import com.elvero.eagleridge.app_v2.modules.ShiftScheduleModule;

import java.util.HashMap;

public class ShiftScheduleActivity extends ReactNativeNavigationWithDeepLinkActivity {

    private BroadcastReceiver mShiftScheduleBroadcastReceiver;

    @Override
    public Fragment getModuleFragment() {
        // Built from getData(), which the base activity supplies, and refreshed before being
        // returned.
        ShiftScheduleFragment fragment = ShiftScheduleFragment.newInstance(getData());
        refresh(fragment);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // super.onPause already removes the inherited navigation receiver; this line removes the
        // shift-schedule one.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mShiftScheduleBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerShiftScheduleBroadCastReceiver();
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    public void registerShiftScheduleBroadCastReceiver() {
        mShiftScheduleBroadcastReceiver = new BroadcastReceiver(){
            @SuppressWarnings({"ConstantConditions", "unchecked"})
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isFinishing()){
                    return;
                }
                final Bundle extras = intent.getExtras();
                // Unlike the inherited receiver, this one checks for missing extras, so a
                // broadcast without extras is dropped.
                if (extras == null){
                    return;
                }

                final HashMap<String, Object> data = (HashMap) extras.get("data");
                String action = intent.getAction();

                transitTo(action, data);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver( mShiftScheduleBroadcastReceiver, ShiftScheduleModule.getBroadcastIntentFilter());
    }

    /**
     * Returns the fragment it added, or null when the action is empty or not recognised; null
     * means nothing was added. For example, "DIRECTORY_USER_PAGE" with a user map yields a
     * DirectoryUserPageFragment placed with addFragment rather than pushFragment and then
     * refreshed.
     */
    public ToolbarEnabledFragment transitTo(String action, HashMap<String, Object> data){

        ToolbarEnabledFragment frag = null;
        if (!TextUtils.isEmpty(action)){
            switch (action){
                case "DIRECTORY_USER_PAGE":
                    frag = DirectoryUserPageFragment.newInstance(data);
                    break;
            }
        }
        if (frag != null){
            addFragment(frag);
            refresh(frag);
        }

        return frag;
    }

}
