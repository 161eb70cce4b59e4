/*
 * Hosts the admin workflow main screen, built from the launch data. While resumed it listens on
 * ProfileTransitionModule's filter, not a workflow-specific one, for WORKFLOW_PAGE and starts
 * WorkflowActivity with the broadcast's data. The receiver is created on each resume and
 * unregistered on pause.
 */
package com.elvero.eagleridge.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.eagleridge.app_v2.fragments.admin_workflow.AdminWorkflowMainFragment;
import com.elvero.eagleridge.app_v2.modules.ProfileTransitionModule;

import java.util.HashMap;

public class AdminWorkflowActivity extends ReactNativeNavigationActivity {

    private BroadcastReceiver mBroadcastReceiver;

    @Override
    public Fragment getModuleFragment() {
        return AdminWorkflowMainFragment.newInstance(getData());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers a pause before any receiver was created.
        if (mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver replaces the stored one on every resume.
        registerWorkflowBroadCastReceiver();
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    public void registerWorkflowBroadCastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Skips broadcasts that arrive while the screen is finishing.
                if (AdminWorkflowActivity.this.isFinishing()) {
                    return;
                }
                Bundle bundle = intent.getExtras();
                HashMap<String, Object> data = (HashMap<String, Object>) bundle.get("data");

                String action = intent.getAction();
                // Only WORKFLOW_PAGE is handled; other actions on the shared profile filter are
                // ignored.
                switch (action) {

                    case "WORKFLOW_PAGE":
                        Intent workFlowIntent = new Intent(AdminWorkflowActivity.this, WorkflowActivity.class);
                        // The broadcast's data map is passed on unchanged under "data".
                        workFlowIntent.putExtra("data", data);
                        startActivity(workFlowIntent);
                        break;
                }
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
                ProfileTransitionModule.getBroadcastIntentFilter());
    }
}
