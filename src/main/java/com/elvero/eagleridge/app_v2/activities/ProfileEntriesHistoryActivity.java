/*
 * Hosts the profile entries history list as the root fragment with the toolbar hidden. While
 * resumed, it answers WORKFLOW_PAGE broadcasts from the ProfileTransitionModule filter by starting
 * WorkflowActivity. The broadcast's "data" map is passed on unchanged as a serializable extra
 * under the same key, and all other actions are ignored.
 */
package com.elvero.eagleridge.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.eagleridge.app_v2.fragments.ProfileEntriesHistoryFragment;
import com.elvero.eagleridge.app_v2.modules.ProfileTransitionModule;

import java.util.HashMap;

public class ProfileEntriesHistoryActivity extends ReactNativeNavigationActivity {
    /**
     * Created anew in each onResume and unregistered in onPause, so this screen answers
     * WORKFLOW_PAGE only while resumed, even though ProfileSharedWithMeActivity registers for the
     * same filter.
     */
    private BroadcastReceiver mProfileEntriesBroadcastReceiver;

    @Override
    public Fragment getModuleFragment() {
        ProfileEntriesHistoryFragment profileEntriesHistoryFragment =
                ProfileEntriesHistoryFragment.newInstance();
        refresh(profileEntriesHistoryFragment);
        return profileEntriesHistoryFragment;
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(ProfileEntriesHistoryActivity.this)
                .unregisterReceiver(mProfileEntriesBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerProfileEntriesBroadcastReceiver();
    }

    public void registerProfileEntriesBroadcastReceiver() {
        mProfileEntriesBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Skips broadcasts once finish() has been called, so a closing screen does not
                // start another WorkflowActivity.
                if (isFinishing()) {
                    return;
                }
                HashMap<String, Object> data = (HashMap<String, Object>) intent.getExtras()
                        .get("data");

                String action = intent.getAction();
                switch (action) {
                    case "WORKFLOW_PAGE":
                        Intent workFlowIntent =
                                new Intent(ProfileEntriesHistoryActivity.this, WorkflowActivity.class);
                        workFlowIntent.putExtra("data", data);
                        startActivity(workFlowIntent);
                        break;
                }
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(
                (mProfileEntriesBroadcastReceiver),
                ProfileTransitionModule.getBroadcastIntentFilter());
    }
}
