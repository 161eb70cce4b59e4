/*
 * Hosts EventsFragment as the root screen with the toolbar hidden; refresh applies the fragment's
 * title and right-button settings before the base class commits it.
 */
package com.elvero.eagleridge.app_v2.activities;

import androidx.fragment.app.Fragment;

import com.elvero.eagleridge.app_v2.fragments.EventsFragment;

public class EventsActivity extends ReactNativeNavigationWithDeepLinkActivity {
    @Override
    public Fragment getModuleFragment() {
        EventsFragment eventsFragment = EventsFragment.newInstance();
        refresh(eventsFragment);
        return eventsFragment;
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }
}
