/*
 * Hosts the list of profiles shared with the user as the root fragment, with the toolbar hidden.
 * While resumed, it listens on the ProfileTransitionModule filter and answers WORKFLOW_PAGE by
 * starting WorkflowActivity. The broadcast's "data" map is forwarded as a serializable extra under
 * the same key, and other actions fall through the switch untouched.
 */
package com.elvero.eagleridge.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.eagleridge.app_v2.fragments.ProfileSharedWithMeFragment;
import com.elvero.eagleridge.app_v2.modules.ProfileTransitionModule;

import java.util.HashMap;

public class ProfileSharedWithMeActivity extends ReactNativeNavigationActivity {
    /**
     * Rebuilt on every onResume and unregistered in onPause; ProfileEntriesHistoryActivity listens
     * on the same filter, so only the resumed one of the two handles a WORKFLOW_PAGE broadcast.
     */
    private BroadcastReceiver mProfileSharedWithMeBroadcastReceiver;

    @Override
    public Fragment getModuleFragment() {
        ProfileSharedWithMeFragment profileSharedWithMeFragment =
                ProfileSharedWithMeFragment.newInstance();
        refresh(profileSharedWithMeFragment);
        return profileSharedWithMeFragment;
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(ProfileSharedWithMeActivity.this)
                .unregisterReceiver(mProfileSharedWithMeBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerProfileSharedWithMeBroadcastListener();
    }

    public void registerProfileSharedWithMeBroadcastListener() {
        mProfileSharedWithMeBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast arriving after finish() has been called is dropped rather than
                // starting a new WorkflowActivity.
                if (isFinishing()) {
                    return;
                }
                HashMap<String, Object> data = (HashMap<String, Object>) intent.getExtras()
                        .get("data");

                String action = intent.getAction();
                switch (action) {
                    case "WORKFLOW_PAGE":
                        Intent workFlowIntent = new Intent(ProfileSharedWithMeActivity.this,
                                WorkflowActivity.class);
                        workFlowIntent.putExtra("data", data);
                        startActivity(workFlowIntent);
                        break;
                }
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(
                (mProfileSharedWithMeBroadcastReceiver),
                ProfileTransitionModule.getBroadcastIntentFilter());
    }
}
