/*
 * Shows one user's admin page: the page data map sits in the fragment arguments under "data", and
 * the toolbar title is built from that map's nested "user" entry. The right menu button is on, and
 * a click on it sends an "onMoreOptionButtonPressed" event through the ReactManager singleton.
 */
package com.elvero.eagleridge.app_v2.fragments.admin;

import android.os.Bundle;
import android.view.View;

import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.fragments.ToolbarEnabledFragment;
import com.elvero.eagleridge.app_v2.logic.ReactManager;

import java.util.HashMap;

public class AdminUsersInstanceFragment extends ToolbarEnabledFragment {
    @Override
    public HashMap<String, Object> getPageData() {
        // Arguments are set only through updateArguments, so a fragment built any other way has
        // none and this call throws.
        return (HashMap<String, Object>) getArguments().getSerializable("data");
    }

    public static AdminUsersInstanceFragment newInstance( HashMap<String, Object> data) {
        AdminUsersInstanceFragment fragment = new AdminUsersInstanceFragment();
        fragment.updateArguments(data);
        return fragment;
    }

    /**
     * Replaces the whole argument Bundle instead of merging into it, so any earlier keys are
     * dropped.
     */
    public void updateArguments( HashMap<String, Object> data) {
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        setArguments(args);
    }

    @Override
    protected String getModuleName() {
        return "AdminUsersInstanceView";
    }

    @Override
    public int getRightActionBtnResource() {
        return R.drawable.ic_more_horiz_black_24dp;
    }

    @Override
    public boolean isRightMenuBtnEnabled() {
        return true;
    }

    @Override
    public View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // The event carries an empty string as its payload; every click sends one event.
                ReactManager.getInstance().sendEvent("onMoreOptionButtonPressed","");
            }
        };
    }

    @Override
    public String getToolbarTitle() {
        // getString below needs an attached fragment, so null is returned until then.
        if (!isAdded())
            return null;

        HashMap<String, Object> data = getPageData();
        // With no "user" key the title stays an empty string; a value that is not a map would fail
        // the cast.
        HashMap<String, Object> user = data.containsKey("user") ? (HashMap<String, Object>) data.get("user") : null;
        String userName = "";
        if (user != null)
        {
            // A missing name part is passed as an empty string, so firstname "Ana" with no
            // lastname gives the format the arguments "Ana" and "".
            userName = String.format(getString(R.string.user_instance_title), user.containsKey("firstname") ? user.get("firstname") : "", user.containsKey("lastname") ? user.get("lastname") : "");
        }
        return userName;
    }

    @Override
    public int getToolbarTitleStringId() {
        return R.string.admin_user_instance;
    }
}
