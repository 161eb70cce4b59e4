/*
 * Checks that BackModule.goBack first pops a fragment pushed onto the current screen, and only
 * closes that screen once its stack is empty. The courses page opens an AssetListActivity, and the
 * sections page is pushed onto it as a fragment.
 */
package com.elvero.eagleridge.app_v2.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvero.eagleridge.AppTestBase;
import com.elvero.eagleridge.app_v2.activities.AssetListActivity;
import com.facebook.react.bridge.Arguments;

import java.util.Map;

import host.AppStart;

import org.junit.Test;

public class BackModuleTest extends AppTestBase {

    @Test
    public void goBackPopsPushedFragmentThenClosesScreen() throws Exception {
        login("dana", "dana-pass");
        // The course page is opened on a new AssetListActivity, which startNext returns after the
        // queued work has run.
        module(TransitionModule.class).transitTo(TransitionModule.COURSE_PAGE_KEY, Arguments.makeNativeMap(Map.of("name", "Courses")));
        AppStart.idle();
        AssetListActivity list = AppStart.startNext();
        // A second transition on the same screen pushes a fragment rather than starting another
        // activity, so the stack count becomes 1.
        module(TransitionModule.class).transitTo(TransitionModule.SECTIONS_PAGE, Arguments.makeNativeMap(Map.of("name", "Sections")));
        AppStart.idle();
        assertEquals(1, list.getCurrentStackFragmentCount());

        module(BackModule.class).goBack();
        AppStart.idle();
        assertEquals(0, list.getCurrentStackFragmentCount());
        assertFalse(list.isFinishing());

        // With the stack at 0, goBack finishes the activity itself.
        module(BackModule.class).goBack();
        AppStart.idle();
        assertTrue(list.isFinishing());
    }
}
