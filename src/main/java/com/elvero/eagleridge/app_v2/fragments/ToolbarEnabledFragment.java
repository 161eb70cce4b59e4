/*
 * Abstract base whose methods supply default toolbar settings for React fragments: an empty title,
 * no title string resource (0), fragment replacement on, the right menu button off with no icon
 * resource (0), no transition fragment, no click listener, and the button initially shown as
 * enabled.
 */
package com.elvero.eagleridge.app_v2.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class ToolbarEnabledFragment extends ReactBaseFragment {
    public String getToolbarTitle(){
        return "";
    }

    public int getToolbarTitleStringId(){
        return 0;
    }

    public boolean shouldReplaceFragment() {
        return true;
    }

    public boolean isRightMenuBtnEnabled() {
        return false;
    }

    public int getRightActionBtnResource(){
        return 0;
    }

    public Fragment getRightActionBtnFragmentTranstion(){
        return null;
    }

    public boolean getRightActionBtnInitialLookEnableState(){
        return true;
    }

    public View.OnClickListener getOnClickListener(){
        return null;
    }
}
