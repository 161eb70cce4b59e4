/*
 * Hosts the LoginRootView module in one of three login modes and turns the chosen mode into a
 * launch option flag. The mode is kept both in a field and in the fragment arguments, and the
 * arguments win when launch options are built.
 */
package com.elvero.eagleridge.app_v2.fragments.login;

import android.os.Bundle;

import com.elvero.eagleridge.app_v2.fragments.SignupOrLoginBaseFragment;

public class LoginRootViewFragment extends SignupOrLoginBaseFragment {

    public enum LoginTypeEnum {
        defaultLogin,
        kioskUserLogin,
        phoneNumberLogin
    }

    /**
     * Default for a fragment made through the public no-argument constructor with no arguments.
     */
    private LoginTypeEnum loginType = LoginTypeEnum.defaultLogin;

    public static LoginRootViewFragment newInstance(LoginTypeEnum loginType) {

        return new LoginRootViewFragment(loginType);
    }

    /**
     * Android recreates fragments through this constructor, with the arguments that keep
     * loginType.
     */
    public LoginRootViewFragment(){}

    /**
     * Stores the mode in the arguments as well as the field, so it is still there after the
     * fragment is rebuilt.
     */
    LoginRootViewFragment(LoginTypeEnum loginType) {

        super();
        this.loginType = loginType;
        Bundle args = new Bundle();
        args.putSerializable("loginType", loginType);
        setArguments(args);
    }

    @Override
    protected Bundle getLaunchOptions() {

        Bundle bundle = super.getLaunchOptions();
        if (getArguments() != null) {
            // A rebuilt instance starts with the default field, so the mode is read back from the
            // arguments first.
            this.loginType = (LoginTypeEnum) getArguments().getSerializable("loginType");
        }

        // The mode's enum name becomes a boolean key, so kioskUserLogin adds "kioskUserLogin" =
        // true to the options from super.
        bundle.putSerializable(this.loginType.name(), true);

        return bundle;
    }

    @Override
    protected String getModuleName() {
        return "LoginRootView";
    }
}
