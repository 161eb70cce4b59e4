/*
 * Robolectric tests for the lesson screen, driven the way the JS side drives it. Each test logs
 * in, asks TransitionModule to open a content page and takes the activity that call starts. It
 * waits until the web view has loaded a URL or the loading dialog has given way. Tests then act
 * through the screen's buttons, back handling, permission and activity results, and the page's
 * "SmartContent" JavaScript interface. They check the requests and completions the fake backend
 * recorded, the HTML written to the files directory and the onSetObject events sent to React.
 * AppStart.idle() follows actions whose effects are posted to the main looper before they are
 * asserted.
 */
package com.elvero.eagleridge.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.elvero.eagleridge.AppTestBase;
import com.elvero.eagleridge.app_v2.activities.SplashActivity;
import com.elvero.eagleridge.app_v2.modules.RemindersModule;
import com.elvero.eagleridge.app_v2.modules.TransitionModule;
import com.elvero.eagleridge.base.common.Availablity;
import com.elvero.eagleridge.base.common.DataObjects.Dataunit;
import com.elvero.eagleridge.base.managers.UserDataManager;
import com.elvero.eagleridge.base.views.custom.SmartContentWebView.SmartContentWebView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableNativeMap;

import host.AppStart;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class ContentActivityTest extends AppTestBase {

    /**
     * Client endpoint whose recorded requests show which object the screen fetched; admin lessons
     * go to a separate admin path, which the admin tests check and which must stay unused here.
     */
    private static final String GET_OBJECT = "/api/Mobile/Client/GetObject/";

    /**
     * Logs dana in and opens the lesson as JS does from the main screen (with the learning path
     * ids WorkingLearningPathManager reads), until its page is loaded.
     */
    private ContentActivity open(String page, Map<String, Object> lesson) throws Exception {
        login("dana", "dana-pass");
        // The lesson goes through the same native-map conversion as JS arguments, so the module
        // reads it in the form it receives in the app.
        module(TransitionModule.class).transitTo(page, Arguments.makeNativeMap(lesson));
        // Full-screen pages start FullScreenContentActivity, which is returned here as a
        // ContentActivity.
        ContentActivity activity = startNextWhenStarted();
        // Either outcome ends the wait: a loaded URL for a lesson the server returned, or a latest
        // dialog that is not the progress dialog, such as the retry prompt for an unknown lesson.
        // With no dialog at all the latest dialog is null, which is not a ProgressDialog, so that
        // ends the wait too. Failure tests therefore return instead of waiting for a page that
        // never loads.
        waitFor(() -> shadowOf(webView(activity)).getLastLoadedUrl() != null
                || !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return activity;
    }

    private ContentActivity open(int id) throws Exception {
        // Type "page" is what the content screen shows; a "video" lesson is turned away, as
        // lessonOfUnknownTypeSendsUserToSplash checks.
        return open(TransitionModule.CONTENT_PAGE, lesson(id, "page"));
    }

    /**
     * Builds a lesson the way JS sends it, with a numeric id. Course, section and learning-path
     * ids are fixed, so every lesson shares one learning path. pageRemindersReachRemindersManager
     * finds that lpid string in a scheduled reminder's data.
     */
    private static Map<String, Object> lesson(int id, String type) {
        Map<String, Object> lesson = new HashMap<>();
        lesson.put("id", id);
        lesson.put("name", "Lesson " + id);
        lesson.put("type", type);
        lesson.put("courseId", 11);
        lesson.put("sectionId", 21);
        lesson.put("lpid", "North yard, lp-1");
        return lesson;
    }

    private static SmartContentWebView webView(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    /** The page's window.SmartContent object. */
    private static SmartContentWebView.PageInterface page(Activity activity) {
        // Robolectric's web view shadow keeps each object passed to addJavascriptInterface under
        // its name. Tests call methods on the "SmartContent" object as the page's script would.
        return (SmartContentWebView.PageInterface) shadowOf(webView(activity)).getJavascriptInterface("SmartContent");
    }

    private static String html(Activity activity) throws Exception {
        // The screen writes the filled page to content.html in the app's files directory and loads
        // it from there. This reads the file back for exact comparison.
        File file = new File(activity.getFilesDir(), "content.html");
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void click(int button) {
        // Presses a button of the most recent alert dialog, then idles so the click's posted work
        // has run. It fails with a NullPointerException if no dialog was ever shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppStart.idle();
    }

    /** The onSetObject events React received, as maps. */
    private static List<Object> completions() {
        // Recorded events are WritableNativeMap objects. toHashMap turns each into a plain map so
        // it can equal the maps built by completed.
        return events("onSetObject").stream().map(e -> ((WritableNativeMap) e).toHashMap()).collect(Collectors.toList());
    }

    private static Object completed(int id) {
        // The id is a double because numbers in bridge maps come back as Double after toHashMap,
        // so lesson 101 appears as 101.0.
        return Map.of("contentId", (double) id, "completed", true);
    }

    @Test
    public void opensLessonWithPlaceholdersReplaced() throws Exception {
        ContentActivity activity = open(101);

        // The object id is sent to the server as a string.
        assertEquals("101", backend.requests(GET_OBJECT).get(0).get("objectId"));
        File file = new File(activity.getFilesDir(), "content.html");
        // The page is loaded from the local file URL, not from a server address.
        assertEquals("file://" + file.getAbsolutePath(), shadowOf(webView(activity)).getLastLoadedUrl());
        // Every placeholder in the page has been filled from the logged-in user, the session
        // token, the lesson id and the app, and direction and theme color are applied. The whole
        // file must match, line ending included.
        assertEquals("<html dir=\"ltr\"><body style=\"color:#3366CC\"><h1>Welcome Dana Levi</h1><p id=\"user\">1001</p>"
                + "<p id=\"phone\">+15550100101</p><p id=\"token\">" + UserDataManager.getInstance().getToken() + "</p>"
                + "<p id=\"object\">101</p><p id=\"version\">1.0</p>"
                + "<a href=\"https://play.google.com/store/apps/details?id=com.elvero.eagleridge.app\">Update</a>"
                + "</body></html>\r\n",
                html(activity));
        // Lesson 101 shows the continue (OK) button; lesson 102 below hides it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ContentInfoContinueBtn).getVisibility());
        assertEquals("Lesson 101", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void adminLessonOpensFullScreenFromAdminUrl() throws Exception {
        Map<String, Object> lesson = lesson(103, "page");
        lesson.put("isAdminTab", "true");
        ContentActivity activity = open(TransitionModule.FULL_SCREEN_CONTENT_PAGE, lesson);

        assertEquals(FullScreenContentActivity.class, activity.getClass());
        // With isAdminTab set, the object is fetched from the admin endpoint and the client
        // endpoint gets no request.
        assertEquals("103", backend.requests("/api/Mobile/Admin/GetObject/").get(0).get("objectId"));
        assertTrue(backend.requests(GET_OBJECT).isEmpty());
        // The admin page receives its own admin and state values ahead of the user id.
        assertTrue(html(activity).contains("<p id=\"admin\">true</p><p id=\"state\">7</p><p id=\"user\">1001</p>"));
        // The full-screen variant hides the toolbar.
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void okCompletesLesson() throws Exception {
        ContentActivity activity = open(101);

        // The continue button ends the lesson: the screen finishes and completion goes both to
        // React and to the server.
        activity.findViewById(R.id.ContentInfoContinueBtn).performClick();

        assertTrue(activity.isFinishing());
        // The React event arrives asynchronously, so the test waits for it before comparing the
        // whole list.
        waitFor(() -> !completions().isEmpty());
        assertEquals(List.of(completed(101)), completions());
        Map<String, Object> completion = backend.completions().get(0);
        assertEquals("1001", completion.get("userId"));
        // The server call carries objectId as a long and the completed flag as the string "1"
        // inside params.
        assertEquals(101L, completion.get("objectId"));
        assertEquals("1", ((Map<?, ?>) completion.get("params")).get("completed"));
    }

    @Test
    public void pageDoneCompletesLessonWithoutOkButton() throws Exception {
        ContentActivity activity = open(102);
        assertEquals(View.GONE, activity.findViewById(R.id.ContentInfoContinueBtn).getVisibility());

        // The page reports it is finished through onDone, which completes lesson 102 the way the
        // hidden OK button would.
        page(activity).onDone();
        waitFor(() -> backend.completions().size() == 1);

        assertTrue(activity.isFinishing());
        assertEquals(102L, backend.completions().get(0).get("objectId"));
    }

    @Test
    public void toolbarBackCompletesLessonThatCompletesOnView() throws Exception {
        ContentActivity activity = open(104);
        // safeBack from the page, once idle has run it, lets the toolbar's home item leave without
        // the exit prompt.
        page(activity).safeBack();
        AppStart.idle();

        // android.R.id.home is the toolbar's back arrow; leaving this way reports lesson 104
        // complete.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));

        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(List.of(completed(104)), completions());
    }

    @Test
    public void backGoesBackInPageThenAsksBeforeLeaving() throws Exception {
        ContentActivity activity = open(101);
        // Two history entries give the web view a page to go back to, so the first back goes back
        // inside the page instead of prompting.
        shadowOf(webView(activity)).pushEntryToHistory(shadowOf(webView(activity)).getLastLoadedUrl());
        shadowOf(webView(activity)).pushEntryToHistory("file:///second.html");

        activity.onBackPressed();
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // After one goBack the shadow history is at its first entry, so this back press asks
        // whether to leave the lesson.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.should_exit_lesson), shadowOf(dialog).getMessage().toString());
        // The negative button only closes the prompt; the screen stays open.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Leaving through the prompt finishes the screen without reporting completion, unlike the
        // continue button.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertTrue(completions().isEmpty());
    }

    @Test
    public void pageAsksForLocation() throws Exception {
        ContentActivity activity = open(101);

        // getLocation asks for fine location with request code 444. A denial reaches the page as
        // onSmartContentLocation with a null location and the error code GPS_DENIED.
        page(activity).getLocation();
        AppStart.idle();

        assertEquals(444, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(444, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("onSmartContentLocation(null, \"GPS_DENIED\");",
                shadowOf(webView(activity)).getLastEvaluatedJavascript());
    }

    @Test
    public void pageTakesPicture() throws Exception {
        ContentActivity activity = open(101);

        page(activity).getCamera();
        AppStart.idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // The grant is made on the application shadow as well as passed to the result callback, so
        // a later permission check by the screen also sees it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // After the grant, the screen starts the camera for a result. The test answers with a 4x3
        // bitmap in the "data" extra, the thumbnail form an image-capture result carries.
        Intent camera = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap picture = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        // The picture reaches the page as a JPEG data URL with its slash escaped as in JSON,
        // followed by a null error argument.
        String js = shadowOf(webView(activity)).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("onSmartContentCamera(\"data:image\\/jpeg;base64,"));
        assertTrue(js, js.endsWith("\", null);"));
    }

    @Test
    public void pageRemindersReachRemindersManager() throws Exception {
        ContentActivity activity = open(101);
        // time is seconds after midnight: 23*3600 + 59*60 = 86340, which is 23:59.
        Map<String, Object> daily = Map.of("reminderId", 32, "type", "punchclockIn",
                "data", Map.of("time", 23 * 3600 + 59 * 60));
        // Wrapping the list in a native map and taking it back out yields the ReadableArray that
        // setReminders receives from JS.
        module(RemindersModule.class).setReminders(Arguments.makeNativeMap(Map.of("list", List.of(daily))).getArray("list"));
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // single is an epoch time in seconds, one hour from now; its alarm is expected at
        // single*1000 milliseconds.
        long single = System.currentTimeMillis() / 1000 + 3600;

        // Moves daily reminder 32 to tomorrow, then adds one-off reminder 33 from JSON whose time
        // is that epoch second.
        page(activity).delayTodayReminderByDay(32, "punchclockIn");
        page(activity).createSingleReminder("{\"reminderId\": 33, \"type\": \"content\", \"data\": {\"time\": "
                + single + "}}");
        AppStart.idle();
        // The expected trigger for the moved reminder is tomorrow at 23:59:00.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.set(Calendar.HOUR_OF_DAY, 23);
        tomorrow.set(Calendar.MINUTE, 59);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Triggers and the Calendar value are truncated to whole seconds, because the Calendar
        // keeps the current milliseconds. Sorting puts the one-hour alarm first, since tomorrow at
        // 23:59 is always more than an hour away.
        assertEquals(List.of(single * 1000, tomorrow.getTimeInMillis() / 1000 * 1000),
                alarms.getScheduledAlarms().stream().map(a -> a.getTriggerAtMs() / 1000 * 1000).sorted()
                        .collect(Collectors.toList()));

        // Removing reminder 32 cancels the moved daily alarm and leaves only the one-off alarm.
        page(activity).removeSingleReminder(32, "punchclockIn");
        AppStart.idle();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(single * 1000, alarms.getScheduledAlarms().get(0).getTriggerAtMs());
        // The single reminder leads back to the lesson's learning path.
        JSONObject reminder = new JSONObject(shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent().getStringExtra("reminderData"));
        assertEquals("North yard, lp-1", reminder.getJSONObject("data").getJSONObject("assetFlow").getString("lpid"));
    }

    /** Whether the "loading" dialog still shows. */
    private static boolean loading() {
        // Looks at every dialog shown, not only the latest, because the retry prompt takes the
        // progress dialog's place as the latest one.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    @Test
    public void unknownLessonClosesLoadingAndOffersRetry() throws Exception {
        // The server does not know lesson 999: after a single request the loading dialog is closed
        // and a prompt is left whose positive button retries.
        open(999);
        assertEquals(1, backend.requests(GET_OBJECT).size());
        assertFalse(loading());

        click(DialogInterface.BUTTON_POSITIVE);
        // Retrying fetches the same object again, so the second recorded request also carries 999.
        waitFor(() -> backend.requests(GET_OBJECT).size() == 2);
        assertEquals("999", backend.requests(GET_OBJECT).get(1).get("objectId"));
    }

    @Test
    public void unknownAdminLessonClosesLoading() throws Exception {
        Map<String, Object> lesson = lesson(998, "page");
        lesson.put("isAdminTab", "true");
        // An admin lesson opened through the regular content page still goes to the admin
        // endpoint, and its failure also closes the loading dialog.
        open(TransitionModule.CONTENT_PAGE, lesson);
        assertEquals(1, backend.requests("/api/Mobile/Admin/GetObject/").size());
        assertFalse(loading());
    }

    @Test
    public void closedLessonIsNotReportedComplete() throws Exception {
        // The server refuses to complete lesson 105. The screen logs the server's message and
        // still finishes, and nothing reaches the backend's completions or React.
        ContentActivity activity = open(105);
        activity.findViewById(R.id.ContentInfoContinueBtn).performClick();

        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("Faild to set object: Last year's quiz is closed")));
        assertTrue(activity.isFinishing());
        assertTrue(backend.completions().isEmpty());
        assertTrue(completions().isEmpty());
    }

    @Test
    public void lessonOfUnknownTypeSendsUserToSplash() throws Exception {
        login("dana", "dana-pass");
        // ContentActivity does not show a lesson of type video: it finishes at once, starts the
        // splash screen and fetches nothing.
        module(TransitionModule.class).transitTo(TransitionModule.CONTENT_PAGE,
                Arguments.makeNativeMap(lesson(101, "video")));
        ContentActivity activity = startNextWhenStarted();

        assertTrue(activity.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(backend.requests(GET_OBJECT).isEmpty());

        // A lesson that no content page can show
        activity = AppStart.create(new Intent(app, ContentActivity.class)
                .putExtra("EXTRA_LESSON", new Dataunit("101", "Welcome", Availablity.State.Available, 0)));
        assertTrue(activity.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
