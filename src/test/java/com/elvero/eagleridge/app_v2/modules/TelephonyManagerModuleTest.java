/*
 * Checks that the CCA2 constant is the network country ISO in upper case, for example "il" becomes
 * "IL".
 */
package com.elvero.eagleridge.app_v2.modules;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.elvero.eagleridge.AppTestBase;

import org.junit.Test;

public class TelephonyManagerModuleTest extends AppTestBase {

    @Test
    public void cca2IsTheNetworkCountry() {
        openLoginScreen();
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("il");
        assertEquals("IL", module(TelephonyManagerModule.class).getConstants().get("CCA2"));
    }
}
