/*
 * Shows the profile activity page and, only while it is in front, turns a workflow broadcast into
 * opening WorkflowActivity with that broadcast's data.
 */
package com.elvero.eagleridge.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.eagleridge.app_v2.fragments.ProfileActivityFragment;
import com.elvero.eagleridge.app_v2.modules.ProfileTransitionModule;

import java.util.HashMap;

/**
 * Profile activity screen, opened by AppRootActivity on a "PROFILE_ACTIVITY_PAGE" broadcast. It
 * hosts ProfileActivityFragment with no toolbar and, like the entries history screen, opens
 * WorkflowActivity when a "WORKFLOW_PAGE" broadcast from ProfileTransitionModule arrives.
 */
public class ProfileActivityActivity extends ReactNativeNavigationActivity {
    private BroadcastReceiver mProfileActivityBroadcastReceiver;

    @Override
    public Fragment getModuleFragment() {
        ProfileActivityFragment fragment = ProfileActivityFragment.newInstance();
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
        // Pause always follows a resume, so this field holds the receiver that the last onResume
        // registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mProfileActivityBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerProfileActivityBroadcastReceiver();
    }

    /**
     * Registered on every onResume and removed on onPause, so only the screen in front reacts.
     */
    public void registerProfileActivityBroadcastReceiver() {
        mProfileActivityBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast can still arrive while the screen is closing; it then opens nothing.
                if (isFinishing()) {
                    return;
                }
                // The payload map is forwarded unchanged as WorkflowActivity's own "data" extra.
                HashMap<String, Object> data = (HashMap<String, Object>) intent.getExtras()
                        .get("data");

                String action = intent.getAction();
                // Any action other than "WORKFLOW_PAGE" that the filter lets through is ignored.
                switch (action) {
                    case "WORKFLOW_PAGE":
                        Intent workFlowIntent = new Intent(ProfileActivityActivity.this, WorkflowActivity.class);
                        workFlowIntent.putExtra("data", data);
                        startActivity(workFlowIntent);
                        break;
                }
            }
        };

        // Registered with the in-process broadcast manager, so only broadcasts sent inside the app
        // reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mProfileActivityBroadcastReceiver,
                ProfileTransitionModule.getBroadcastIntentFilter());
    }
}
