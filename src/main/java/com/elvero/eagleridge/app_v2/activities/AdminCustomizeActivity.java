/*
 * Hosts the admin customize screen built from the launch data. While it is in front it listens on
 * CustomizeModule's broadcast filter for the one action that opens the workflow admin screen.
 * onResume builds and registers a fresh receiver, and onPause unregisters the last one stored.
 */
package com.elvero.eagleridge.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.eagleridge.app_v2.fragments.admin_customize.AdminCustomizeMainFragment;
import com.elvero.eagleridge.app_v2.modules.CustomizeModule;

import java.util.HashMap;

public class AdminCustomizeActivity extends ReactNativeNavigationActivity {

    private BroadcastReceiver mBroadcastReceiver;

    @Override
    public Fragment getModuleFragment() {
        return AdminCustomizeMainFragment.newInstance(getData());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers a pause that happens before any receiver has been created.
        if (mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers on each resume; the matching unregister is in onPause.
        registerWorkflowBroadCastReceiver();
    }

    @Override protected boolean isToolbarVisible() {
        return false;
    }

    public void registerWorkflowBroadCastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Ignores broadcasts once this screen is finishing, so it starts no new activity
                // while closing.
                if (AdminCustomizeActivity.this.isFinishing()) {
                    return;
                }

                Bundle bundle = intent.getExtras();
                HashMap<String, Object> data = (HashMap<String, Object>) bundle.get("data");

                String action = intent.getAction();
                // Only WORKFLOW_ADMIN_MAIN_PAGE is handled; other actions that pass the filter do
                // nothing here.
                switch (action) {
                    case "WORKFLOW_ADMIN_MAIN_PAGE":
                        Intent workFlowAdminIntent = new Intent(AdminCustomizeActivity.this, AdminWorkflowActivity.class);
                        // The broadcast's data map is forwarded unchanged under the "data" key.
                        workFlowAdminIntent.putExtra("data", data);
                        startActivity(workFlowAdminIntent);
                        break;
                }
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, CustomizeModule.getBroadcastIntentFilter());
    }
}
