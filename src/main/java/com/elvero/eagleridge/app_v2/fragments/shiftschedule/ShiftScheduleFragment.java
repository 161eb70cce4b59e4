/*
 * Hosts the ShiftSchedulerRootView module under a toolbar whose title is the "name" taken from the
 * map given to newInstance. The page data itself is not stored and is read from the host activity,
 * so the map passed in only sets the title.
 */
package com.elvero.eagleridge.app_v2.fragments.shiftschedule;

import android.os.Bundle;

import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.activities.ReactNativeNavigationActivity;
import com.elvero.eagleridge.app_v2.fragments.ToolbarEnabledFragment;

import java.util.HashMap;

public class ShiftScheduleFragment extends ToolbarEnabledFragment {
    @Override
    public HashMap<String, Object> getPageData() {
        // Reads the host activity's data, not the map given to newInstance; the host must be a
        // ReactNativeNavigationActivity.
        return ((ReactNativeNavigationActivity)getContext()).getData();
    }

    public static ShiftScheduleFragment newInstance(HashMap<String, Object> data) {
        ShiftScheduleFragment fragment = new ShiftScheduleFragment();
        Bundle args = new Bundle();
        // Only "name" is kept, as text: a value of 7 becomes "7", and null data or a missing key
        // gives "".
        args.putString("title", (data != null && data.containsKey("name")) ? data.get("name").toString() : "");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getModuleName() {
        return "ShiftSchedulerRootView";
    }

    @Override
    public int getToolbarTitleStringId() {
        return R.string.shift_schedule;
    }

    @Override
    public boolean isRightMenuBtnEnabled() {
        return true;
    }

    @Override
    public String getToolbarTitle() {
        Bundle args = getArguments();
        // The title comes from the stored argument, not from the title string id; with no
        // arguments at all an empty title is returned.
        return (args != null) ? args.getString("title") : "";
    }
}
