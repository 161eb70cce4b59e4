/*
 * Checks the auth request dialog from both sides: typed credentials reach the callback's login,
 * the cancel button reaches cancel, and both buttons dismiss the dialog and remove its fragment.
 * The test also turns the screen while the dialog is up and checks that the rebuilt dialog still
 * reports to the same callback. show() is the shared setup: it builds a fragment whose callback
 * writes into heard, shows it under the tag "auth" and returns its dialog once that dialog is
 * visible.
 */
package com.elvero.eagleridge.app_v2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.elvero.eagleridge.AppTestBase;
import com.elvero.eagleridge.app.R;

import java.util.ArrayList;
import java.util.List;

import host.AppStart;

import org.junit.Test;

public class AuthRequestDialogFragmentTest extends AppTestBase {

    /**
     * Records every callback call in order, login as "user/password" and cancel as "cancel", so
     * one assertion can check the whole sequence.
     */
    private final List<String> heard = new ArrayList<>();

    private Dialog show(FragmentActivity activity) {
        AuthRequestDialogFragment fragment = AuthRequestDialogFragment.newInstance(new AuthRequestDialogFragment.Callback() {
            @Override
            public void login(String username, String password) {
                heard.add(username + "/" + password);
            }

            @Override
            public void cancel() {
                heard.add("cancel");
            }
        });
        // The tag "auth" is how the test finds the fragment again after recreation and checks that
        // it is gone after a button press.
        fragment.show(activity.getSupportFragmentManager(), "auth");
        AppStart.idle();
        assertTrue(fragment.getDialog().isShowing());
        return fragment.getDialog();
    }

    @Test
    public void typedCredentialsReachLoginAndCancelReachesCancel() throws Exception {
        FragmentActivity main = login("dana", "dana-pass");

        Dialog dialog = show(main);
        ((EditText) dialog.findViewById(R.id.dauth_userinput)).setText("proxy-user");
        ((EditText) dialog.findViewById(R.id.dauth_passinput)).setText("proxy-pass");
        dialog.findViewById(R.id.dauth_login).performClick();
        AppStart.idle();
        assertFalse(dialog.isShowing());

        dialog = show(main);
        dialog.findViewById(R.id.dauth_cancel).performClick();
        AppStart.idle();
        assertFalse(dialog.isShowing());
        // The order matters: the first dialog answered login, the second answered cancel.
        assertEquals(List.of("proxy-user/proxy-pass", "cancel"), heard);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("auth"));

        // The screen turns while the dialog shows: the recreated screen's dialog still answers.
        show(main);
        // The old dialog reference belongs to the destroyed screen, so the dialog is looked up
        // again through the fragment tag.
        main = AppStart.recreate(main);
        AppStart.idle();
        dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("auth")).getDialog();
        ((EditText) dialog.findViewById(R.id.dauth_userinput)).setText("after-turn");
        dialog.findViewById(R.id.dauth_login).performClick();
        AppStart.idle();
        // Only the user field was filled, so login receives an empty password, "after-turn/";
        // index 2 follows the two earlier entries.
        assertEquals("after-turn/", heard.get(2));
    }
}
