/*
 * Exercises the app's Firebase Cloud Messaging service under Robolectric against a test backend,
 * checking what each kind of push does while a user is logged in and while logged out. Each test
 * logs in or opens the login screen, then feeds RemoteMessage objects straight into the service
 * registered in the manifest. It then inspects the shadowed NotificationManager, the stored
 * notification entries, the events sent to React and the requests the backend recorded. Helpers
 * build the push data: plain key/value maps, chat payloads whose avatar points at the backend, and
 * new-content data pushes. Taps and dismissals are simulated by sending the notifications'
 * PendingIntents, followed by AppStart.idle or the started-activity helpers before anything is
 * checked.
 */
package com.elvero.eagleridge.app_v2.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.elvero.eagleridge.AppTestBase;
import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.activities.AppRootActivity;
import com.elvero.eagleridge.app_v2.activities.ChatActivity;
import com.elvero.eagleridge.app_v2.activities.SplashActivity;
import com.elvero.eagleridge.app_v2.logic.data_notifications.DataNotificationEntry;
import com.elvero.eagleridge.app_v2.logic.data_notifications.DataNotificationsManager;
import com.elvero.eagleridge.app_v2.modules.ChatModule;
import com.elvero.eagleridge.app_v2.modules.LogoutModule;
import com.elvero.eagleridge.base.managers.ChatNotificationsDataManager;
import com.elvero.eagleridge.base.managers.DataNotificationsDataManager;
import com.elvero.eagleridge.base.managers.PreferencesDataManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.AppStart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The app, the backend and the login, waiting, event, module and activity helpers used below are
 * inherited from AppTestBase.
 */
public class MyFirebaseMessagingServiceTest extends AppTestBase {

    /**
     * The service that the manifest names for FCM's MESSAGING_EVENT, created by Robolectric.
     */
    private MyFirebaseMessagingService service() throws Exception {
        // Restricting the intent to this package makes resolveService match only this app's own
        // handler for the action, so the tests run whatever class the manifest registers.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        // asSubclass throws ClassCastException if the registered class is not a
        // MyFirebaseMessagingService, and create() runs the service's onCreate before it is
        // returned.
        return Robolectric.buildService(Class.forName(name).asSubclass(MyFirebaseMessagingService.class), intent).create().get();
    }

    /**
     * Arguments are read as key, value, key, value. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its later value.
     */
    private static Map<String, String> data(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        return data;
    }

    /**
     * A chat push from Omer in the team chat, his avatar at a URL the backend serves.
     */
    private Map<String, String> chat(String conversationId, String messageId, String content) {
        // Ids and content are pasted into the JSON unescaped, so callers pass text without quotes
        // or backslashes. The avatar URL is built on the backend base so that the image fetch
        // shows up as a request to /logo/dana.png.
        return data("chatUid", conversationId, "pushPayload", "{\"chatMessage\":{\"content\":\"" + content
                + "\",\"messageId\":\"" + messageId + "\",\"timestamp\":1700000000000},\"chatInfo\":{\"type\":\"team\","
                + "\"title\":\"Crew\",\"conversationId\":\"" + conversationId + "\"},\"user\":{\"name\":\"Omer Cohen\","
                + "\"id\":\"1002\",\"profile\":{\"url\":\"" + backend.baseUrl() + "/logo/dana.png\"}}}");
    }

    /**
     * A data push telling of new content, its title in the shown message and in the payload.
     */
    private static Map<String, String> content(String title) {
        return data("message", "{\"title\":\"" + title + "\",\"text\":\"Open it\"}",
                "messages", "[{\"type\":\"new_content\",\"title\":\"" + title + "\"}]");
    }

    /**
     * Each call wraps the system NotificationManager in its Robolectric shadow, so lookups and
     * counts reflect everything posted or cancelled up to that moment.
     */
    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void tokensReachBackendFromMainScreenAndOnNewToken() throws Exception {
        login("dana", "dana-pass");
        FirebaseInstanceId iid = FirebaseInstanceId.getInstance();
        // Token upload happens asynchronously after login, so the test polls until the backend
        // holds tokens for user 1001 instead of reading them at once.
        waitFor(() -> backend.pushTokens("1001") != null);
        Map<String, Object> tokens = backend.pushTokens("1001");
        assertEquals(iid.getInstanceId().getResult().getToken(), tokens.get("firebaseToken"));
        // deviceToken must equal the token issued for the sender_id resource with scope "FCM",
        // while firebaseToken must equal the instance ID token.
        assertEquals(iid.getToken(app.getString(R.string.sender_id), "FCM"), tokens.get("deviceToken"));
        assertEquals("1001", tokens.get("userId"));

        // The Notify request count is sampled first, so onNewToken is judged by exactly one extra
        // request, however many login already caused.
        int sent = backend.requests("/api/Mobile/Client/Notify").size();
        service().onNewToken("refreshed");
        waitFor(() -> backend.requests("/api/Mobile/Client/Notify").size() == sent + 1);
    }

    @Test
    public void notificationPushIsStoredShownAndSentToReact() throws Exception {
        login("dana", "dana-pass");
        // The data map is null and only a title and body are given, so this is a notification push
        // rather than a data push.
        service().onMessageReceived(new RemoteMessage("sender", null, "Shift swap", "Noa took your Friday shift"));

        assertEquals(1, DataNotificationsDataManager.getInstance().readEntries(app).size());
        Notification shown = notifications().getAllNotifications().get(0);
        // Notification pushes land on the no-badge data channel, the same channel the data-push
        // test expects for new-content pushes.
        assertEquals("notification_channel_no_badge_data_", shown.getChannelId());
        assertEquals("Shift swap", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Noa took your Friday shift", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("[{\"platform\":\"android\",\"title\":\"Shift swap\",\"body\":\"Noa took your Friday shift\"}]",
                events("receivedPushMessageEvent").toString());
    }

    @Test
    public void chatPushShowsConversationWithAvatarUnlessChatIsOpen() throws Exception {
        login("dana", "dana-pass");
        MyFirebaseMessagingService service = service();
        service.onMessageReceived(new RemoteMessage("sender", chat("conv-1", "m1", "Hi Dana"), null, null));
        service.onMessageReceived(new RemoteMessage("sender", chat("conv-1", "m2", "Can you swap?"), null, null));
        // Repeating message m2 checks that an id already seen is not added again: the sub text
        // counts two new messages and the style holds two messages, not three.
        service.onMessageReceived(new RemoteMessage("sender", chat("conv-1", "m2", "Can you swap?"), null, null));

        // Chat notifications are looked up with the conversation id as the tag and the fixed id
        // 10257.
        Notification shown = notifications().getNotification("conv-1", 10257);
        assertEquals("2 new messages", shown.extras.getString(Notification.EXTRA_SUB_TEXT));
        // The avatar is fetched later, so the test waits both for the image request and for the
        // reposted notification whose first message's sender carries an icon.
        waitFor(() -> !backend.requests("/logo/dana.png").isEmpty()
                && messages(notifications().getNotification("conv-1", 10257)).get(0).getPerson().getIcon() != null);
        List<NotificationCompat.MessagingStyle.Message> messages = messages(notifications().getNotification("conv-1", 10257));
        assertEquals(2, messages.size());
        assertEquals("Omer Cohen", messages.get(1).getPerson().getName());
        assertEquals("Can you swap?", messages.get(1).getText());

        // Once the chat view for conv-2 reports that it is mounted, a push for that conversation
        // posts nothing, and the count stays at the single conv-1 notification.
        module(ChatModule.class).onChatViewDidMount("conv-2");
        service.onMessageReceived(new RemoteMessage("sender", chat("conv-2", "m3", "Seen?"), null, null));
        assertNull(notifications().getNotification("conv-2", 10257));
        assertEquals(1, notifications().size());
    }

    /**
     * Rebuilds the messaging style from the posted notification's extras, so a notification
     * without that style fails here with NullPointerException.
     */
    private static List<NotificationCompat.MessagingStyle.Message> messages(Notification notification) {
        return NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(notification).getMessages();
    }

    @Test
    public void chatNotificationTapOpensChatAndDismissalDropsIt() throws Exception {
        login("dana", "dana-pass");
        MyFirebaseMessagingService service = service();
        service.onMessageReceived(new RemoteMessage("sender", chat("conv-1", "m1", "Hi Dana"), null, null));
        service.onMessageReceived(new RemoteMessage("sender", chat("conv-2", "m2", "Lunch?"), null, null));
        // Only the conversation with the new message alerts again.
        assertEquals(0, notifications().getNotification("conv-2", 10257).flags & Notification.FLAG_ONLY_ALERT_ONCE);
        // The conversation that got no new message is reposted with FLAG_ONLY_ALERT_ONCE set.
        assertEquals(Notification.FLAG_ONLY_ALERT_ONCE, notifications().getNotification("conv-1", 10257).flags & Notification.FLAG_ONLY_ALERT_ONCE);

        // Sending the delete intent mimics a swipe, and idling lets the app handle it before the
        // checks. Afterwards conv-2 is gone and only conv-1's stored entry remains.
        notifications().getNotification("conv-2", 10257).deleteIntent.send();
        AppStart.idle();
        assertNull(notifications().getNotification("conv-2", 10257));
        assertEquals(1, ChatNotificationsDataManager.getInstance().readEntries(app).size());

        // The login count is sampled so the test can show that opening from the notification logs
        // in exactly once more.
        int logins = backend.requests("/api/Mobile/Client/Login").size();
        notifications().getNotification("conv-1", 10257).contentIntent.send();
        // The first activity the tap starts is the splash screen. The chat and main screens follow
        // it.
        assertEquals(SplashActivity.class, startNextWhenStarted().getClass());
        // Robolectric hands back the activities started together newest first: the chat on top,
        // then the main screen under it.
        Activity chat = startNextWhenStarted();
        assertEquals(AppRootActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(logins + 1, backend.requests("/api/Mobile/Client/Login").size());
        assertEquals(ChatActivity.class, chat.getClass());
        // The chat screen hosts the ChatRootView React root with the conversation id under
        // pageData. Opening it clears every chat notification and every stored chat entry,
        // including conv-1's.
        assertEquals("ChatRootView", AppStart.reactRoot(chat).getJSModuleName());
        assertEquals("conv-1", AppStart.reactRoot(chat).getAppProperties().getBundle("pageData").getString("conversationId"));
        assertEquals(0, notifications().size());
        assertTrue(ChatNotificationsDataManager.getInstance().readEntries(app).isEmpty());
    }

    @Test
    public void dataPushShowsNewestFiveOpensAppWithPayloadAndDismisses() throws Exception {
        login("dana", "dana-pass");
        MyFirebaseMessagingService service = service();
        // Each content push gets its own stored entry and a notification under id 10259, tagged
        // with that entry's id.
        for (int i = 1; i <= 5; i++) {
            service.onMessageReceived(new RemoteMessage("sender", content("Course " + i), null, null));
        }
        Notification oldest = shown(0);
        Notification second = shown(1);
        service.onMessageReceived(new RemoteMessage("sender", content("Course 6"), null, null));
        // The sixth push posts the newest five again, not the oldest.
        assertEquals(6, entries().size());
        // The oldest notification object stays the same while the second is replaced, so the sixth
        // push reposted entries 1 to 5 and left entry 0 alone.
        assertSame(oldest, shown(0));
        assertNotSame(second, shown(1));
        assertEquals("notification_channel_no_badge_data_", shown(5).getChannelId());
        assertEquals("Course 6", shown(5).extras.getString(Notification.EXTRA_TITLE));

        // The id is captured before dismissal because the list shifts afterwards, and index 0 then
        // holds Course 2.
        String oldestId = entries().get(0).dataNotificationId;
        oldest.deleteIntent.send();
        AppStart.idle();
        assertNull(notifications().getNotification(oldestId, 10259));
        assertEquals("Course 2", shown(0).extras.getString(Notification.EXTRA_TITLE));

        // After the dismissal, index 4 is Course 6. Tapping it reaches the main screen with its
        // payload under data.pushContent and leaves four entries, so the opened entry is removed
        // from storage.
        shown(4).contentIntent.send();
        assertEquals(SplashActivity.class, startNextWhenStarted().getClass());
        Activity main = startNextWhenStarted();
        assertEquals(AppRootActivity.class, main.getClass());
        Bundle pushContent = AppStart.reactRoot(main).getAppProperties().getBundle("data").getBundle("pushContent");
        assertEquals("Course 6", pushContent.getString("title"));
        assertEquals(4, entries().size());
    }

    /**
     * This returns null when nothing has been stored, as the logged-out test asserts, so tests
     * here call it only after at least one data push.
     */
    private List<DataNotificationEntry> entries() {
        return DataNotificationsDataManager.getInstance().readEntries(app);
    }

    /**
     * The notification shown for the stored data entry at that index, oldest first.
     */
    private Notification shown(int index) {
        return notifications().getNotification(entries().get(index).dataNotificationId, 10259);
    }

    @Test
    public void fenceReminderWithoutFenceDeepLinksToItsPayload() throws Exception {
        login("dana", "dana-pass");
        // A ReminderFence entry with only a title and text payload, added through the manager
        // directly rather than arriving as a push.
        DataNotificationEntry reminder = new DataNotificationEntry(DataNotificationEntry.DataNotificationType.ReminderFence.name(),
                "{\"title\":\"Near the depot\",\"text\":\"Clock in\"}");
        DataNotificationsManager.getInstance().addNotification(app, reminder);

        Notification shown = notifications().getNotification(reminder.dataNotificationId, 10259);
        assertEquals("Near the depot", shown.extras.getString(Notification.EXTRA_TITLE));
        shown.contentIntent.send();
        assertEquals(SplashActivity.class, startNextWhenStarted().getClass());
        // Instead of handing the payload to a screen, the tap stores it unchanged in the common
        // preference used for deep linking.
        assertEquals(reminder.payload, PreferencesDataManager.getInstance().getCommonPrefString("PREF_SHOULD_DO_DEEP_LINKING_WITH_DATA_PAYLOAD"));
    }

    @Test
    public void controlPushReachesReact() throws Exception {
        login("dana", "dana-pass");
        // A control push carries its type and a controlData JSON string. React receives the parsed
        // object as the event's only item.
        service().onMessageReceived(new RemoteMessage("sender", data("type", "controlPushNotification", "controlData", "{\"action\":\"sync\"}"), null, null));
        assertEquals("[{\"action\":\"sync\"}]", events("controlPushEvent").toString());
    }

    @Test
    public void pushesAreIgnoredWhileLoggedOut() throws Exception {
        // No user is logged in here, so notification, data, chat and control pushes must each
        // leave no notification, stored entry or event behind.
        openLoginScreen();
        MyFirebaseMessagingService service = service();
        service.onMessageReceived(new RemoteMessage("sender", null, "Shift swap", "Noa took your Friday shift"));
        service.onMessageReceived(new RemoteMessage("sender", content("Course 1"), null, null));
        service.onMessageReceived(new RemoteMessage("sender", chat("conv-1", "m1", "Hi Dana"), null, null));
        service.onMessageReceived(new RemoteMessage("sender", data("type", "controlPushNotification", "controlData", "{}"), null, null));

        assertEquals(0, notifications().size());
        // With nothing ever written, the data store reads back null rather than an empty list.
        assertNull(DataNotificationsDataManager.getInstance().readEntries(app));
        assertTrue(events("receivedPushMessageEvent").isEmpty());
        assertTrue(events("controlPushEvent").isEmpty());
    }

    @Test
    public void logoutRemovesNotificationsAndEntries() throws Exception {
        login("dana", "dana-pass");
        MyFirebaseMessagingService service = service();
        service.onMessageReceived(new RemoteMessage("sender", chat("conv-1", "m1", "Hi Dana"), null, null));
        service.onMessageReceived(new RemoteMessage("sender", content("Course 1"), null, null));
        assertEquals(2, notifications().size());

        // Logging out through the React module cancels both posted notifications and empties both
        // the chat and the data entry stores.
        module(LogoutModule.class).logout(new TestPromise());
        assertEquals(0, notifications().size());
        assertTrue(ChatNotificationsDataManager.getInstance().readEntries(app).isEmpty());
        assertTrue(DataNotificationsDataManager.getInstance().readEntries(app).isEmpty());
    }
}
