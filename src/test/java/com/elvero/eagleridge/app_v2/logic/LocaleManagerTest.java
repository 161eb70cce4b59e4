/*
 * Switches the app locale to Hebrew and then back to English, checking each time that every place
 * holding the layout direction follows. Those places are the default Locale, the configuration of
 * the context that setLocale returns, the activity window's decor view, and React Native's
 * I18nUtil.
 */
package com.elvero.eagleridge.app_v2.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.elvero.eagleridge.AppTestBase;
import com.facebook.react.modules.i18nmanager.I18nUtil;

import java.util.Locale;

import org.junit.Test;

public class LocaleManagerTest extends AppTestBase {

    @Test
    public void hebrewSwitchesToRightToLeftAndEnglishBack() throws Exception {
        Activity main = login("dana", "dana-pass");

        // setLocale returns a separate context carrying the new configuration, so the activity's
        // own window is checked on its own as well.
        Context hebrew = LocaleManager.getInstance().setLocale(main, "he");
        assertEquals(new Locale("he"), Locale.getDefault());
        assertEquals(View.LAYOUT_DIRECTION_RTL, hebrew.getResources().getConfiguration().getLayoutDirection());
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.getWindow().getDecorView().getLayoutDirection());
        assertTrue(I18nUtil.getInstance().isRTL(main));

        // Running this after Hebrew shows that each RTL setting is switched back, not just left at
        // its default.
        Context english = LocaleManager.getInstance().setLocale(main, "en");
        assertEquals(new Locale("en"), Locale.getDefault());
        assertEquals(View.LAYOUT_DIRECTION_LTR, english.getResources().getConfiguration().getLayoutDirection());
        assertEquals(View.LAYOUT_DIRECTION_LTR, main.getWindow().getDecorView().getLayoutDirection());
        assertFalse(I18nUtil.getInstance().isRTL(main));
    }
}
