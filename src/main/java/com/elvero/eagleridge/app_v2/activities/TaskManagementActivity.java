/*
 * Hosts the task management screen in a React navigation activity with no toolbar, handing the
 * fragment to refresh before the base class receives it.
 */
package com.elvero.eagleridge.app_v2.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.elvero.eagleridge.app_v2.fragments.TaskManagementFragment;

public class TaskManagementActivity extends ReactNativeNavigationActivity {
    
    @Override
    public Fragment getModuleFragment() {
        final TaskManagementFragment fragment = TaskManagementFragment.newInstance();
        // Refresh runs on the new fragment before it is returned to the base class.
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

    }
}
