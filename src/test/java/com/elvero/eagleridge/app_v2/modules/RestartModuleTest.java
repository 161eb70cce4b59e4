/*
 * Tests that RestartModule.restart replaces the React context with a new one, reports it to
 * instance listeners, and attaches it to the activity already on screen.
 */
package com.elvero.eagleridge.app_v2.modules;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.elvero.eagleridge.AppTestBase;
import com.elvero.eagleridge.app_v2.logic.ReactManager;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;

import host.AppStart;

import org.junit.Test;

public class RestartModuleTest extends AppTestBase {

    @Test
    public void restartRecreatesReactContext() throws Exception {
        Activity main = login("dana", "dana-pass");
        ReactContext before = react();
        List<ReactContext> told = new ArrayList<>();
        // The listener is added before the restart so that it records the context created by it.
        ReactManager.getInstance().getReactInstanceManager(app).addReactInstanceEventListener(told::add);

        module(RestartModule.class).restart();
        AppStart.idle();

        assertNotSame(before, react());
        // The first context reported after the restart is the one now current.
        assertSame(react(), told.get(0));
        assertSame(main, react().getCurrentActivity());
    }
}
