/*
 * Exercises each navigation module JS calls to open a page, checking which activity starts and
 * which React module and pageData it shows. Helpers build JS-style maps, take the screen started
 * from the one in front, assert that nothing started, and finish the top screen. Each test
 * therefore walks a stack: open, assert, close. A page either starts its own activity or, in
 * screens that host pages as fragments, switches the React module inside the screen in front.
 * Content pages are checked only by the intent that would start ContentActivity or
 * FullScreenContentActivity with the lesson in EXTRA_LESSON.
 */
package com.elvero.eagleridge.app_v2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elvero.eagleridge.AppTestBase;
import com.elvero.eagleridge.app.ContentActivity;
import com.elvero.eagleridge.app.FullScreenContentActivity;
import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.fragments.admin.AdminUsersInstanceFragment;
import com.elvero.eagleridge.app_v2.logic.FirebaseActiveChatManager;
import com.elvero.eagleridge.app_v2.modules.AdminTransitionModule;
import com.elvero.eagleridge.app_v2.modules.AdminUpdatesModule;
import com.elvero.eagleridge.app_v2.modules.AdminUsersModule;
import com.elvero.eagleridge.app_v2.modules.ChatModule;
import com.elvero.eagleridge.app_v2.modules.CustomizeModule;
import com.elvero.eagleridge.app_v2.modules.DirectoryModule;
import com.elvero.eagleridge.app_v2.modules.ProfileTransitionModule;
import com.elvero.eagleridge.app_v2.modules.ShiftScheduleModule;
import com.elvero.eagleridge.app_v2.modules.TimeClockModule;
import com.elvero.eagleridge.app_v2.modules.TransitionModule;
import com.elvero.eagleridge.app_v2.modules.UpdatesModule;
import com.elvero.eagleridge.app_v2.modules.WorkflowModule;
import com.elvero.eagleridge.base.info.Info;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import host.AppStart;

import org.junit.Test;

/**
 * Each page that JS opens through a navigation module, from the screen that routes it.
 */
public class NavigationTest extends AppTestBase {

    /**
     * TransitionModule's pages that start a screen: page, activity, React module.
     */
    private static final Object[][] PAGES = {
            {"DIRECTORY_PAGE", DirectoryActivity.class, "DirectoryList"},
            {"WORKFLOW_PAGE", WorkflowActivity.class, "WorkflowView"},
            {"EVENTS_PAGE", EventsActivity.class, "EventsRootView"},
            {"ROTATABLE_PAGE", RotatableActivity.class, "RotatableWebView"},
            {"CHAT_NAVIGATION_PAGE", ChatActivity.class, "ChatRootView"},
            {"SHIFT_SCHEDULE_PAGE", ShiftScheduleActivity.class, "ShiftSchedulerRootView"},
            {"QUIZ_PAGE", QuizActivity.class, "QuizRootView"},
            {"SINGLE_UPDATE_PAGE", SingleUpdateActivity.class, "SingleUpdateView"},
            {"TASK_MANAGEMENT_PAGE", TaskManagementActivity.class, "TaskManagementsRootView"},
            {"TIME_CLOCK_PAGE", TimeClockActivity.class, "TimeClockRootView"},
            {"UPDATE_PAGE", UpdatesActivity.class, "UpdatesView"},
            {"VIDEO_PLAYER_PAGE", VideoPlayerActivity.class, "VideoPlayerView"},
    };

    /**
     * A page's data as JS passes it.
     */
    private static ReadableMap page(Object... keysAndValues) {
        // Keys and values alternate. An odd count throws ArrayIndexOutOfBoundsException on the
        // last key, and a non-String key throws ClassCastException.
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return Arguments.makeNativeMap(map);
    }

    /**
     * The screen the app started from the one in front.
     */
    private <T extends Activity> T next(Activity front) {
        // Idles first so work the module posted has run. The peek fails with a message naming the
        // front screen before startNext takes and starts the queued intent.
        AppStart.idle();
        assertNotNull("nothing started from " + front.getClass().getSimpleName(), shadowOf(app).peekNextStartedActivity());
        return AppStart.startNext();
    }

    /**
     * Closes the screen on top, so the one under it is in front again.
     */
    private static void back(Activity top) {
        // Idling after finish lets the lifecycle changes run before the next transition is sent.
        top.finish();
        AppStart.idle();
    }

    /**
     * The page was shown inside the screen in front: no screen started.
     */
    private <T extends Activity> T inPlace(T host) {
        AppStart.idle();
        // A null peek means no intent was queued, so the page must have been handled inside the
        // host.
        assertNull(shadowOf(app).peekNextStartedActivity());
        return host;
    }

    /**
     * The screen shows the React module with the page data (flowLevel is the page JS asked for).
     */
    private static Bundle assertRoot(Activity screen, Class<?> type, String module, String page, String name) {
        // Checks class, React module name, and pageData's flowLevel and name. The bundle is
        // returned so callers can check further keys such as deepLink or objectId.
        assertEquals(type, screen.getClass());
        ReactRootView root = AppStart.reactRoot(screen);
        assertEquals(module, root.getJSModuleName());
        Bundle pageData = root.getAppProperties().getBundle("pageData");
        assertEquals(page, pageData.getString("flowLevel"));
        assertEquals(name, pageData.getString("name"));
        return pageData;
    }

    /**
     * Each page (then its React module) that JS asks the module for is shown inside the host.
     */
    private void assertInPlace(Activity host, BiConsumer<String, ReadableMap> transitTo, String... pagesAndModules) {
        // Arguments alternate a page name and its expected module. Each page is sent with the same
        // name, must leave the host in front, and must switch its root to that module with
        // flowLevel set to the page.
        for (int i = 0; i < pagesAndModules.length; i += 2) {
            transitTo.accept(pagesAndModules[i], page("name", "Dana"));
            assertRoot(inPlace(host), host.getClass(), pagesAndModules[i + 1], pagesAndModules[i], "Dana");
        }
    }

    /**
     * Uses the lowercase keys firstname and lastname. The admin user fragment's toolbar title is
     * built as first name, space, last name.
     */
    private static Map<String, Object> user(String firstName, String lastName) {
        Map<String, Object> user = new HashMap<>();
        user.put("firstname", firstName);
        user.put("lastname", lastName);
        return user;
    }

    private static void assertLesson(Intent intent, Class<?> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The lesson extra is read as Info; its id comes back as the string "101", although the
        // page map sent the number 101.
        Info lesson = (Info) intent.getSerializableExtra("EXTRA_LESSON");
        assertEquals("101", lesson.getID());
        assertEquals("Welcome", lesson.getName());
    }

    private static ReadableMap lesson() {
        // The fields TransitionModule reads to build a lesson: its id, course, section and
        // learning-path ids, name and type "page".
        return page("id", 101, "courseId", 3, "sectionId", 4, "lpid", "lp-1", "name", "Welcome", "type", "page");
    }

    @Test
    public void transitionModuleOpensEachPageFromMainScreen() throws Exception {
        Activity main = login("dana", "dana-pass");
        // Each page in PAGES starts its screen from the main screen. Closing it returns main to
        // the front for the next route.
        for (Object[] route : PAGES) {
            module(TransitionModule.class).transitTo((String) route[0], page("id", 7, "name", "Safety"));
            Activity screen = next(main);
            assertRoot(screen, (Class<?>) route[1], (String) route[2], (String) route[0], "Safety");
            back(screen);
        }
        // All three course levels open AssetListActivity with the AssetFlow module; which level
        // was asked for reaches JS as flowLevel.
        for (String page : new String[] {"COURSES_PAGE", "SECTIONS_PAGE", "SECTION_CONTENTS_PAGE"}) {
            module(TransitionModule.class).transitTo(page, page("id", 7, "name", "Safety"));
            Activity screen = next(main);
            assertRoot(screen, AssetListActivity.class, "AssetFlow", page, "Safety");
            back(screen);
        }
        module(TransitionModule.class).transitTo("CONTENT_PAGE", lesson());
        // getNextStartedActivity removes the queued intent without creating the activity, so
        // content pages are checked without fetching a lesson.
        AppStart.idle();
        assertLesson(shadowOf(app).getNextStartedActivity(), ContentActivity.class);
        module(TransitionModule.class).transitTo("FULL_SCREEN_CONTENT_PAGE", lesson());
        AppStart.idle();
        assertLesson(shadowOf(app).getNextStartedActivity(), FullScreenContentActivity.class);
        module(TransitionModule.class).transitTo("CHAT_PAGE_FROM_PUSH", page("name", "Crew"));
        // A chat opened from a push notification also starts ChatActivity, with its own page name
        // as flowLevel.
        Activity chat = next(main);
        assertRoot(chat, ChatActivity.class, "ChatRootView", "CHAT_PAGE_FROM_PUSH", "Crew");
        back(chat);
        // A page name left empty opens nothing.
        module(TransitionModule.class).transitTo("", page("id", 7));
        inPlace(main);
        // An empty entry of a list that JS sends stays empty.
        module(TransitionModule.class).transitTo("DIRECTORY_PAGE", page("name", "Crew", "ids", Arrays.asList("u1", null)));
        AppStart.idle();
        // Page data reaches the screen as the serializable "data" extra, which reads back as a
        // Map.
        assertEquals(Arrays.asList("u1", null), ((Map<?, ?>) shadowOf(app).getNextStartedActivity().getSerializableExtra("data")).get("ids"));
    }

    @Test
    public void screensWithDeepLinksRouteTransitionsInPlace() throws Exception {
        Activity main = login("omer", "omer-pass");
        // Screens that route course pages in place. Only the admin updates screen is opened
        // through AdminTransitionModule; the others go through TransitionModule.
        Object[][] hosts = {
                {"COURSES_PAGE", AssetListActivity.class},
                {"EVENTS_PAGE", EventsActivity.class},
                {"QUIZ_PAGE", QuizActivity.class},
                {"SHIFT_SCHEDULE_PAGE", ShiftScheduleActivity.class},
                {AdminTransitionModule.ADMIN_UPDATES_MAIN_PAGE, AdminUpdatesActivity.class},
        };
        for (Object[] host : hosts) {
            if (host[1] == AdminUpdatesActivity.class) {
                module(AdminTransitionModule.class).transitTo((String) host[0], page("name", "Host"));
            } else {
                module(TransitionModule.class).transitTo((String) host[0], page("name", "Host"));
            }
            Activity screen = next(main);
            assertEquals(host[1], screen.getClass());
            // While a host is in front, each course level switches its React module instead of
            // starting AssetListActivity.
            for (String page : new String[] {"COURSES_PAGE", "SECTIONS_PAGE", "SECTION_CONTENTS_PAGE"}) {
                module(TransitionModule.class).transitTo(page, page("id", 8, "name", "Unit 2"));
                assertRoot(inPlace(screen), (Class<?>) host[1], "AssetFlow", page, "Unit 2");
            }
            // The video player still starts its own screen, and the host applies the fade-in and
            // fade-out animations when starting it.
            module(TransitionModule.class).transitTo("VIDEO_PLAYER_PAGE", page("name", "Intro"));
            Activity video = next(screen);
            assertRoot(video, VideoPlayerActivity.class, "VideoPlayerView", "VIDEO_PLAYER_PAGE", "Intro");
            assertEquals(R.anim.fadein, shadowOf(screen).getPendingTransitionEnterAnimationResourceId());
            assertEquals(R.anim.fadeout, shadowOf(screen).getPendingTransitionExitAnimationResourceId());
            back(video);
            back(screen);
        }
        // Pages outside the course levels still start their own screens even from the course list.
        module(TransitionModule.class).transitTo("COURSES_PAGE", page("name", "Host"));
        Activity list = next(main);
        for (Object[] route : PAGES) {
            module(TransitionModule.class).transitTo((String) route[0], page("id", 7, "name", "Safety"));
            Activity screen = next(list);
            assertRoot(screen, (Class<?>) route[1], (String) route[2], (String) route[0], "Safety");
            back(screen);
        }
        module(TransitionModule.class).transitTo("CONTENT_PAGE", lesson());
        AppStart.idle();
        assertLesson(shadowOf(app).getNextStartedActivity(), ContentActivity.class);
    }

    @Test
    public void profileTransitionModuleOpensProfileScreensAndTheirWorkflows() throws Exception {
        Activity main = login("omer", "omer-pass");
        // The boolean column marks the profile screens from which a workflow page is also opened
        // and checked; the settings screen is not checked for it.
        Object[][] routes = {
                {"PROFILE_ENTRIES_HISTORY_PAGE", ProfileEntriesHistoryActivity.class, "ProfileEntriesHistory", true},
                {"PROFILE_ACTIVITY_PAGE", ProfileActivityActivity.class, "ProfileActivity", true},
                {"PROFILE_SETTINGS_PAGE", ProfileSettingsActivity.class, "ProfileSettings", false},
                {"PROFILE_SHARED_WITH_ME_PAGE", ProfileSharedWithMeActivity.class, "ProfileSharedWithMeView", true},
        };
        for (Object[] route : routes) {
            module(ProfileTransitionModule.class).transitTo((String) route[0], page("name", "Me"));
            Activity screen = next(main);
            assertRoot(screen, (Class<?>) route[1], (String) route[2], (String) route[0], "Me");
            if ((Boolean) route[3]) {
                module(ProfileTransitionModule.class).transitTo("WORKFLOW_PAGE", page("id", 12, "name", "Form"));
                Activity workflow = next(screen);
                assertRoot(workflow, WorkflowActivity.class, "WorkflowView", "WORKFLOW_PAGE", "Form");
                back(workflow);
            }
            back(screen);
        }
        // JS opens a lesson by the page name the module exports.
        module(ProfileTransitionModule.class).transitTo((String) module(ProfileTransitionModule.class).getConstants().get("CONTENT_PAGE"), lesson());
        AppStart.idle();
        assertLesson(shadowOf(app).getNextStartedActivity(), ContentActivity.class);
        // WORKFLOW_PAGE sent through ProfileTransitionModule also opens from the admin workflow
        // screen, starting WorkflowActivity on top of it.
        module(AdminTransitionModule.class).transitTo("WORKFLOW_ADMIN_MAIN_PAGE", page("name", "Forms"));
        Activity admin = next(main);
        assertRoot(admin, AdminWorkflowActivity.class, "AdminWorkflowMainView", "WORKFLOW_ADMIN_MAIN_PAGE", "Forms");
        module(ProfileTransitionModule.class).transitTo("WORKFLOW_PAGE", page("id", 12, "name", "Form"));
        assertRoot(next(admin), WorkflowActivity.class, "WorkflowView", "WORKFLOW_PAGE", "Form");
    }

    @Test
    public void adminTransitionModuleOpensEachAdminScreen() throws Exception {
        Activity main = login("omer", "omer-pass");
        Object[][] routes = {
                {"ADMIN_USERS_PAGE", AdminUserActivity.class, "AdminUsersView"},
                {"ADMIN_CONTENT_STRUCTURE_SELECT_PAGE", AdminContentStructureSelectionActivity.class, "AdminContentStructureSelectionView"},
                {"CUSTOMIZE_ADMIN_MAIN_PAGE", AdminCustomizeActivity.class, "AdminCustomizeMainView"},
                {"ADMIN_ACTIVITY_PAGE", AdminActivityActivity.class, "AdminActivityView"},
                {"ADMIN_UPDATES_MAIN_PAGE", AdminUpdatesActivity.class, "AdminUpdatesMainView"},
                {"ADMIN_SINGLE_SCHEDULER", AdminShiftScheduleActivity.class, "AdminShiftSchedulerRootView"},
                {"ADMIN_SINGLE_TIME_CLOCK", AdminTimeclockActivity.class, "AdminTimeClockRootView"},
                {"WORKFLOW_ADMIN_MAIN_PAGE", AdminWorkflowActivity.class, "AdminWorkflowMainView"},
        };
        for (Object[] route : routes) {
            // Each admin page starts its own screen from the main screen, closed again before the
            // next route.
            module(AdminTransitionModule.class).transitTo((String) route[0], page("name", "Admin"));
            Activity screen = next(main);
            assertRoot(screen, (Class<?>) route[1], (String) route[2], (String) route[0], "Admin");
            back(screen);
        }
        // The content structure screen forwards a deep link to the scheduler or the time clock.
        Object[][] deepLinks = {
                {"admin_shift_main_page", AdminShiftScheduleActivity.class, "AdminShiftSchedulerRootView"},
                {"ADMIN_TIMECLOCK_MAIN_PAGE", AdminTimeclockActivity.class, "AdminTimeClockRootView"},
        };
        for (Object[] link : deepLinks) {
            Map<String, Object> deepLink = new HashMap<>();
            // Each deep link carries an action plus course and content ids. The selection screen
            // forwards straight to the matching admin screen, which keeps the selection page's
            // flowLevel and name.
            deepLink.put("action", link[0]);
            deepLink.put("courseId", 3);
            deepLink.put("contentId", 9);
            module(AdminTransitionModule.class).transitTo("ADMIN_CONTENT_STRUCTURE_SELECT_PAGE", page("name", "Admin", "deepLink", deepLink));
            Activity selection = next(main);
            // No further JS call is made: the selection screen itself starts the target.
            Activity target = next(selection);
            Bundle pageData = assertRoot(target, (Class<?>) link[1], (String) link[2], "ADMIN_CONTENT_STRUCTURE_SELECT_PAGE", "Admin");
            assertEquals(link[0], pageData.getBundle("deepLink").getString("action"));
            // The scheduler gets the deep link's content as the page's object.
            assertEquals(link[1] == AdminShiftScheduleActivity.class, pageData.containsKey("objectId"));
            back(target);
            back(selection);
        }
        // Sent with lesson fields, the users-instance page starts the full-screen content screen
        // with that lesson.
        module(AdminTransitionModule.class).transitTo("ADMIN_USERS_INSTANCE_PAGE", lesson());
        AppStart.idle();
        assertLesson(shadowOf(app).getNextStartedActivity(), FullScreenContentActivity.class);
    }

    @Test
    public void screenModulesOpenTheirPagesFromTheirScreens() throws Exception {
        Activity main = login("omer", "omer-pass");
        // AdminUsersModule: a user's page over the users list, updated in place, then a chat.
        module(AdminTransitionModule.class).transitTo("ADMIN_USERS_PAGE", page("name", "Users"));
        AdminUserActivity users = next(main);
        // The page map nests a user map; the user's page opens as a fragment inside the users
        // screen.
        module(AdminUsersModule.class).transitTo("ADMIN_USERS_INSTANCE_PAGE", page("name", "Noa", "user", user("Noa", "Levi")));
        assertRoot(inPlace(users), AdminUserActivity.class, "AdminUsersInstanceView", "ADMIN_USERS_INSTANCE_PAGE", "Noa");
        // updateUser replaces the shown user, and the fragment in front rebuilds its toolbar title
        // from the new names.
        module(AdminUsersModule.class).updateUser(page("user", user("Noa", "Cohen")));
        assertEquals("Noa Cohen", ((AdminUsersInstanceFragment) inPlace(users).getCurrentActiveFragment()).getToolbarTitle());
        // Passing a method reference lets the helper send chat pages through this module.
        assertInPlace(users, module(AdminUsersModule.class)::transitTo, "CHAT_NAVIGATION_PAGE", "ChatRootView");
        back(users);
        // AdminUpdatesModule: the composer, and back to the updates with a refresh.
        module(AdminTransitionModule.class).transitTo("ADMIN_UPDATES_MAIN_PAGE", page("name", "Updates"));
        Activity updates = next(main);
        module(AdminUpdatesModule.class).transitTo("ADMIN_UPDATES_COMPOSER_PAGE", page("name", "Draft"));
        Activity composer = next(updates);
        assertRoot(composer, AdminUpdateComposerActivity.class, "AdminUpdateComposerView", "ADMIN_UPDATES_COMPOSER_PAGE", "Draft");
        // This page name opens nothing. It finishes the composer and emits refreshAdminUpdateData
        // once.
        module(AdminUpdatesModule.class).transitTo("ADMIN_UPDATES_UPDATE_COMPOSER_TO_UPDATE_MAIN", page("refresh", true));
        AppStart.idle();
        assertTrue(composer.isFinishing());
        assertEquals(1, events("refreshAdminUpdateData").size());
        // The composer is already finishing; back still idles so the updates screen is in front
        // before it is closed.
        back(composer);
        back(updates);
        // CustomizeModule opens the customize screen and, from it, the workflow admin; WorkflowModule
        // reaches the workflow admin through every filter that holds its page.
        module(CustomizeModule.class).transitTo("CUSTOMIZE_ADMIN_MAIN_PAGE", page("name", "Theme"));
        Activity customize = next(main);
        assertRoot(customize, AdminCustomizeActivity.class, "AdminCustomizeMainView", "CUSTOMIZE_ADMIN_MAIN_PAGE", "Theme");
        module(CustomizeModule.class).transitTo("WORKFLOW_ADMIN_MAIN_PAGE", page("name", "Forms"));
        Activity workflows = next(customize);
        assertRoot(workflows, AdminWorkflowActivity.class, "AdminWorkflowMainView", "WORKFLOW_ADMIN_MAIN_PAGE", "Forms");
        back(workflows);
        back(customize);
        // A null entry means the workflow admin is opened from the main screen. The other two
        // hosts are opened first and closed afterwards.
        for (String hostPage : new String[] {null, "CUSTOMIZE_ADMIN_MAIN_PAGE", "ADMIN_CONTENT_STRUCTURE_SELECT_PAGE"}) {
            Activity host = main;
            if (hostPage != null) {
                module(AdminTransitionModule.class).transitTo(hostPage, page("name", "Admin"));
                host = next(main);
            }
            module(WorkflowModule.class).transitTo("WORKFLOW_ADMIN_MAIN_PAGE", page("name", "Forms"));
            workflows = next(host);
            assertRoot(workflows, AdminWorkflowActivity.class, "AdminWorkflowMainView", "WORKFLOW_ADMIN_MAIN_PAGE", "Forms");
            back(workflows);
            if (host != main) {
                back(host);
            }
        }
        // ShiftScheduleModule: a user's page in the schedule and a chat from it; in the admin
        // scheduler also the single scheduler.
        module(TransitionModule.class).transitTo("SHIFT_SCHEDULE_PAGE", page("name", "Week"));
        Activity schedule = next(main);
        assertInPlace(schedule, module(ShiftScheduleModule.class)::transitTo, "DIRECTORY_USER_PAGE", "DirectoryUserPage");
        module(ShiftScheduleModule.class).transitTo("CHAT_NAVIGATION_PAGE", page("name", "Dana"));
        Activity chat = next(schedule);
        assertRoot(chat, ChatActivity.class, "ChatRootView", "CHAT_NAVIGATION_PAGE", "Dana");
        back(chat);
        back(schedule);
        module(AdminTransitionModule.class).transitTo("ADMIN_SINGLE_SCHEDULER", page("name", "Week"));
        Activity scheduler = next(main);
        // Inside the admin scheduler, the single-scheduler page is routed in place along with user
        // pages and chat.
        assertInPlace(scheduler, module(ShiftScheduleModule.class)::transitTo, "ADMIN_SINGLE_SCHEDULER", "AdminShiftSchedulerRootView",
                "DIRECTORY_USER_PAGE", "DirectoryUserPage", "CHAT_NAVIGATION_PAGE", "ChatRootView");
        back(scheduler);
        // TimeClockModule: the time clock from the main screen; the single time clock and a chat in
        // the admin time clock.
        module(TimeClockModule.class).transitTo("TIME_CLOCK_PAGE", page("name", "Dana"));
        Activity clock = next(main);
        assertRoot(clock, TimeClockActivity.class, "TimeClockRootView", "TIME_CLOCK_PAGE", "Dana");
        back(clock);
        module(AdminTransitionModule.class).transitTo("ADMIN_SINGLE_TIME_CLOCK", page("name", "Clock"));
        clock = next(main);
        // Inside the admin time clock, the single time clock and chat pages likewise stay in the
        // same screen.
        assertInPlace(clock, module(TimeClockModule.class)::transitTo, "ADMIN_SINGLE_TIME_CLOCK", "AdminTimeClockRootView",
                "CHAT_NAVIGATION_PAGE", "ChatRootView");
        back(clock);
        // DirectoryModule: a user's page and a chat in the directory.
        module(TransitionModule.class).transitTo("DIRECTORY_PAGE", page("name", "People"));
        Activity directory = next(main);
        assertInPlace(directory, module(DirectoryModule.class)::transitTo, "DIRECTORY_USER_PAGE", "DirectoryUserPage",
                "CHAT_NAVIGATION_PAGE", "ChatRootView");
        back(directory);
        // UpdatesModule: one single-update screen from the updates.
        module(TransitionModule.class).transitTo("UPDATE_PAGE", page("name", "News"));
        Activity news = next(main);
        module(UpdatesModule.class).transitTo("SINGLE_UPDATE_PAGE", page("name", "Dana"));
        assertRoot(next(news), SingleUpdateActivity.class, "SingleUpdateView", "SINGLE_UPDATE_PAGE", "Dana");
        // Exactly one screen was started for the single update; nothing else is left queued.
        assertNull(shadowOf(app).peekNextStartedActivity());
        // ChatModule: the chat on screen is the active one until its view unmounts.
        module(ChatModule.class).onChatViewDidMount("conversation-5");
        // onChatViewDidMount records the conversation id as active, and unmounting the same id
        // clears it to null.
        assertEquals("conversation-5", FirebaseActiveChatManager.getInstance().getActiveChatRecognizer());
        module(ChatModule.class).onChatViewWillUnmount("conversation-5");
        assertNull(FirebaseActiveChatManager.getInstance().getActiveChatRecognizer());
    }

    @Test
    public void toolbarFollowsTheFragmentInFrontAndBackPopsItFirst() throws Exception {
        Activity main = login("omer", "omer-pass");
        module(TransitionModule.class).transitTo("COURSES_PAGE", page("name", "Safety"));
        AssetListActivity list = next(main);
        assertTrue(list.findViewById(R.id.toolbar).isShown());
        assertEquals("Safety", list.getSupportActionBar().getTitle());
        // The sections page is pushed as a fragment over the courses page, and the action bar
        // title follows it.
        module(TransitionModule.class).transitTo("SECTIONS_PAGE", page("name", "Unit 2"));
        assertEquals("Unit 2", inPlace(list).getSupportActionBar().getTitle());
        // Back pops the fragment first. The screen stays, and the title and React root return to
        // the courses page.
        list.onBackPressed();
        AppStart.idle();
        assertFalse(list.isFinishing());
        assertEquals("Safety", list.getSupportActionBar().getTitle());
        assertRoot(list, AssetListActivity.class, "AssetFlow", "COURSES_PAGE", "Safety");
        // With one fragment left, back finishes the screen.
        list.onBackPressed();
        assertTrue(list.isFinishing());
        back(list);
        // A user's page shows the more-options button, which JS hears about.
        module(AdminTransitionModule.class).transitTo("ADMIN_USERS_PAGE", page("name", "Users"));
        AdminUserActivity users = next(main);
        // The more-options button is hidden on the users list and shown only while a user's page
        // is in front; clicking it sends onMoreOptionButtonPressed to JS.
        View more = users.findViewById(R.id.right_menu_btn);
        assertEquals(View.GONE, more.getVisibility());
        module(AdminUsersModule.class).transitTo("ADMIN_USERS_INSTANCE_PAGE", page("user", user("Noa", "Levi")));
        inPlace(users);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        assertEquals(1, events("onMoreOptionButtonPressed").size());
        // Back pops the user's page, which restores the users list module and hides the button
        // again.
        users.onBackPressed();
        AppStart.idle();
        assertEquals("AdminUsersView", AppStart.reactRoot(users).getJSModuleName());
        assertEquals(View.GONE, more.getVisibility());
    }
}
