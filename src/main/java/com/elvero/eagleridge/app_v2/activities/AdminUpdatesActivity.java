/*
 * Hosts the admin updates list in the deep-link-capable navigation activity. While resumed it
 * listens on AdminUpdatesModule's filter for ADMIN_UPDATES_COMPOSER_PAGE and then starts
 * AdminUpdateComposerActivity with the broadcast's data. The composer is started with
 * startActivity, not for a result; it closes itself and asks for a reload through a React Native
 * event.
 */
package com.elvero.eagleridge.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.eagleridge.app_v2.fragments.AdminUpdatesFragment;
import com.elvero.eagleridge.app_v2.modules.AdminUpdatesModule;

import java.util.HashMap;

public class AdminUpdatesActivity extends ReactNativeNavigationWithDeepLinkActivity {

    // broadcast receiver
    private BroadcastReceiver mAdminUpdatesBroadcastReceiver;

    @Override
    public Fragment getModuleFragment() {
        AdminUpdatesFragment adminUpdatesFragment = AdminUpdatesFragment.newInstance();
        // The list fragment is refreshed as it is created, before the base class receives it.
        refresh(adminUpdatesFragment);
        return adminUpdatesFragment;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters on pause so broadcasts sent while the composer is in front are not handled
        // here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAdminUpdatesBroadcastReceiver);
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
        mAdminUpdatesBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Drops broadcasts once this screen is finishing.
                if (AdminUpdatesActivity.this.isFinishing()) {
                    return;
                }
                Bundle bundle = intent.getExtras();
                HashMap<String, Object> data = (HashMap<String, Object>) bundle.get("data");

                String action = intent.getAction();
                // Only the composer action is handled; the composer's own close action on the same
                // filter does nothing here.
                switch (action) {
                    case "ADMIN_UPDATES_COMPOSER_PAGE":
                        Intent adminUpdatesComposerIntent = new Intent(AdminUpdatesActivity.this,
                                AdminUpdateComposerActivity.class);
                        // The composer receives the broadcast's data map under "data".
                        adminUpdatesComposerIntent.putExtra("data", data);
                        startActivity(adminUpdatesComposerIntent);
                        break;
                }
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(mAdminUpdatesBroadcastReceiver,
                AdminUpdatesModule.getBroadcastIntentFilter());
    }
}
