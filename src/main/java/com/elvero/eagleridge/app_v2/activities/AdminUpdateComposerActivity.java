/*
 * Hosts the admin update composer. While resumed it listens on AdminUpdatesModule's filter, which
 * AdminUpdatesActivity also uses, for the action that returns to the updates main screen. That
 * action closes this screen. When the data's "refresh" flag is true, it also sends the React
 * Native event "refreshAdminUpdateData" so the updates screen reloads.
 */
package com.elvero.eagleridge.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.eagleridge.app_v2.fragments.AdminUpdateComposerFragment;
import com.elvero.eagleridge.app_v2.logic.ReactManager;
import com.elvero.eagleridge.app_v2.modules.AdminUpdatesModule;

import java.util.HashMap;

public class AdminUpdateComposerActivity extends ReactNativeNavigationActivity {

    // broadcast receiver
    private BroadcastReceiver mAdminUpdateComposerBroadcastReceiver;

    @Override
    public Fragment getModuleFragment() {
        return AdminUpdateComposerFragment.newInstance();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters on pause so this composer stops handling broadcasts once it leaves the
        // foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAdminUpdateComposerBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerAdminUpdatesBroadcastReceiver();
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    public void registerAdminUpdatesBroadcastReceiver() {
        mAdminUpdateComposerBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts are skipped once finish() has been called, which also stops a second
                // close from running.
                if (AdminUpdateComposerActivity.this.isFinishing()) {
                    return;
                }
                Bundle bundle = intent.getExtras();
                HashMap<String, Object> data = (HashMap<String, Object>) bundle.get("data");

                String action = intent.getAction();
                switch (action) {
                    // finish() only schedules the close; the rest of this case still runs, so the
                    // event below is sent after it.
                    case "ADMIN_UPDATES_UPDATE_COMPOSER_TO_UPDATE_MAIN":

                        // close this screen
                        finish();

                        // send react native event to refresh the data on the admin updates screen
                        if (data.get("refresh").equals(true)) {
                            ReactManager.getInstance().sendEvent("refreshAdminUpdateData");
                        }
                        break;
                }
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(mAdminUpdateComposerBroadcastReceiver,
                AdminUpdatesModule.getBroadcastIntentFilter());
    }
}
