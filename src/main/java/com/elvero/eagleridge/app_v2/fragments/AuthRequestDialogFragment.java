/*
 * Shows a retained dialog asking for a user name and password, and reports the user's choice to a
 * Callback set in newInstance. onCreateView wires the Login and Cancel buttons to login and
 * cancel. Each calls the callback if present and then dismisses the dialog. onStart sizes the
 * window relative to the screen.
 */
package com.elvero.eagleridge.app_v2.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.elvero.eagleridge.app.R;

public class AuthRequestDialogFragment extends DialogFragment {

    /**
     * Assigned in onCreateView; login reads them, so it only works after the view exists.
     */
    public EditText userinput, passinput;
    public Callback callback;

    /**
     * Each method is called at most once per button press, just before the dialog is dismissed.
     */
    public interface Callback {

        /**
         * Called when user selects Login
         *
         * @param username
         * @param password
         */
        void login(String username, String password);

        /**
         * Called when user cancels the request
         */
        void cancel();
    }

    public static AuthRequestDialogFragment newInstance(Callback callback) {

        AuthRequestDialogFragment fragment = new AuthRequestDialogFragment();
        fragment.callback = callback;
        // The same fragment, with its callback, outlives the activity's recreation on a rotation.
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * An empty public constructor lets the system recreate the fragment; the callback is supplied
     * only through newInstance.
     */
    public AuthRequestDialogFragment() {

    }

    public void login(View view) {

        // Passes the raw field text, possibly empty; nothing is validated here. A dialog restored
        // after its process ended has no callback, and only closes.
        if (callback != null) {
            callback.login(userinput.getText().toString(), passinput.getText().toString());
        }
        dismiss();
    }

    /**
     * Like login, dismisses whether or not a callback is set.
     */
    public void cancel(View view) {
        if (callback != null) {
            callback.cancel();
        }
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Width is multiplied before dividing to keep integer precision: a 1080 by 1920 display
        // gives a 925 by 960 dialog.
        getDialog().getWindow().setLayout(6 * width / 7, height / 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_authrequest, container);
        userinput = view.findViewById(R.id.dauth_userinput);
        passinput = view.findViewById(R.id.dauth_passinput);

        Button button = view.findViewById(R.id.dauth_login);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(view);
            }
        });

        Button cancel = view.findViewById(R.id.dauth_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel(view);
            }
        });

        // Fixed English text, not taken from a string resource.
        getDialog().setTitle("Authorization required");

        return view;
    }


}
