/*
 * Shows the Error React Native view, passing it the map given to newInstance. The map is kept in
 * the fragment arguments, so getPageData returns it on every call rather than once.
 */
package com.elvero.eagleridge.app_v2.fragments;

import android.os.Bundle;

import java.util.HashMap;

public class ErrorFragment extends ReactBaseFragment {

    public static ErrorFragment newInstance(HashMap<String,Object> data) {
        ErrorFragment fragment = new ErrorFragment();
        Bundle args = new Bundle();
        args.putSerializable("data",data);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public HashMap<String, Object> getPageData() {
        return (HashMap) getArguments().getSerializable("data");
    }

    @Override
    protected String getModuleName() {
        return "Error";
    }
}
