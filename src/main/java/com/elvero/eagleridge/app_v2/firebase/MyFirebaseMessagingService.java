/*
 * Registers this device's push tokens with the app server and routes incoming push messages to the
 * app's notification managers. A new token, or a call to sendTokenIfNotSent, starts a background
 * task. The task fetches a sender-scoped token, then asks Firebase for the instance token and
 * posts both through sendRegistrationToServer. The result is saved in preferences and announced by
 * a local "registrationComplete" broadcast. Incoming messages are ignored unless a user is logged
 * in; otherwise they go to control, plain-notification, chat or data handling. Data messages that
 * carry new content also enqueue a live refresh job in AppIntentService.
 */
package com.elvero.eagleridge.app_v2.firebase;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.logic.BaseNotificationsManager;
import com.elvero.eagleridge.app_v2.logic.FirebaseActiveChatManager;
import com.elvero.eagleridge.app_v2.logic.LoginManager;
import com.elvero.eagleridge.app_v2.logic.chat_notifications.ChatNotificationsManager;
import com.elvero.eagleridge.app_v2.logic.control_notifications.ControlNotificationsManager;
import com.elvero.eagleridge.app_v2.logic.data_notifications.DataNotificationEntry;
import com.elvero.eagleridge.app_v2.logic.data_notifications.DataNotificationsManager;
import com.elvero.eagleridge.base.common.services.AppIntentService;
import com.elvero.eagleridge.base.managers.PreferencesDataManager;
import com.elvero.eagleridge.base.networking.request.Notify;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    //region onNewToken
    @Override
    public void onNewToken(String token) {
        Log.d("MyFirebaseMsgService", "onNewToken received");
        // The token argument is not used here; the sender task fetches both tokens itself, so this
        // only triggers a fresh registration.
        sendTokenIfNotSent(this);
    }
    //endregion

    //region AsyncTaskTokenSender
    private static class AsyncTaskTokenSender extends AsyncTask<Void, Void, Void> {

        /**
         * Holds only a weak reference to the context, so a pending task does not keep the caller
         * alive; if the context is gone when the task runs, nothing is sent.
         */
        private WeakReference<Context> context;

        AsyncTaskTokenSender(Context context) {
            this.context = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Context context = this.context.get();
            if (context != null) {
                String tokenAnotherFcm = "";
                try {
                    // getToken blocks on the network, which is why it runs in doInBackground. On
                    // IOException the token stays the empty string and registration still goes
                    // ahead with only the instance token.
                    tokenAnotherFcm = FirebaseInstanceId.getInstance().getToken(context.getString(R.string.sender_id), "FCM");
                    Log.d("MyFirebaseMsgService", "tokenAnotherFcm received");
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("MyFirebaseMsgService", "tokenAnotherFcm: exception!", e);
                }
                final String token = tokenAnotherFcm;

                // The instance ID is fetched asynchronously, so doInBackground returns before the
                // request is made. The listener captures the strong context local, so the context
                // stays referenced until the task completes.
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(Task<InstanceIdResult> task) {
                                // A failed lookup is only logged: no request, preference change or
                                // broadcast follows, so code waiting for "registrationComplete"
                                // hears nothing.
                                if (!task.isSuccessful()) {
                                    Log.w("MyFirebaseMsgService", "getInstanceId failed", task.getException());
                                    return;
                                }

                                // Get new Instance ID token
                                InstanceIdResult result = task.getResult();
                                if (result != null) {
                                    sendRegistrationToServer(context, token, result.getToken());
                                }
                            }
                        });
            }
            return null;
        }
    }
    //endregion

    //region sendTokenIfNotSent
    static public void sendTokenIfNotSent(Context context) {
        // Starts a new sender task on every call; it does not read the sentTokenToServer_v2 flag,
        // so repeated calls each post to the server.
        new AsyncTaskTokenSender(context).execute();
    }
    //endregion

    //region sendRegistrationToServer
    private static void sendRegistrationToServer(final Context context, String tokenAdditional, final String tokenFirebase) {
        // Logs only whether each token is empty, never its value. Both outcomes below send the
        // same "registrationComplete" broadcast, so receivers must read the sentTokenToServer_v2
        // preference to tell success from failure.
        Log.d("MyFirebaseMsgService", "sendRegistrationToServer tokenAdditional: " + (TextUtils.isEmpty(tokenAdditional) ? "empty" : "set"));
        Log.d("MyFirebaseMsgService", "sendRegistrationToServer tokenFirebase: " + (TextUtils.isEmpty(tokenFirebase) ? "empty" : "set"));
        try {
            Notify.performNotifyRequest(context, tokenAdditional, tokenFirebase, new Notify.onRequestListener() {
                @Override
                public void onRequestStarted() {

                }

                @Override
                public void onRequestCompleted(Object object) {
                    // The flag is written before the broadcast, so a receiver reading it sees the
                    // new value; lastToken is stored only on success.
                    PreferencesDataManager.getInstance().setCommonPrefBool("sentTokenToServer_v2", true);
                    Intent registrationComplete = new Intent("registrationComplete");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(registrationComplete);
                    PreferencesDataManager.getInstance().setCommonPrefString("lastToken", tokenFirebase);
                }

                @Override
                public void onRequestFailed() {
                    PreferencesDataManager.getInstance().setCommonPrefBool("sentTokenToServer_v2", false);
                    Intent registrationComplete = new Intent("registrationComplete");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(registrationComplete);
                }
            });
        } catch (JSONException e) {
            // A JSONException while building the request is only printed: no preference is written
            // and no broadcast is sent.
            e.printStackTrace();
        }
    }
    //endregion

    //region onMessageReceived
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom() + "; data=" + data);
        // Messages arriving while logged out are dropped, not queued, so they are not shown later.
        if (!LoginManager.getInstance().isUserLoggedin()) {
            Log.d("MyFirebaseMsgService", "User isn't logged in");
            return;
        }
        String messageType = data.get("type");
        // Branches are tried in order and only one runs. A control message wins even if it also
        // has a notification part. A message with a notification part skips all data handling, so
        // its data map is not stored or forwarded here.
        if( messageType != null && messageType.equals("controlPushNotification")) {
            ControlNotificationsManager.Initialize(this);
            ControlNotificationsManager.getInstance().onMessageDataReceived(this, data);
        } else if (remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle());
        } else if (data != null && data.size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + data);
            // Every data message is passed to React Native before the chat-or-data split,
            // including chat messages later suppressed for the open chat.
            BaseNotificationsManager.notifyReactNativeOnPushMessage(data);
            // instanceof String is false for a missing key, so messages without chatUid fall to
            // the data branch.
            if (data.get("chatUid") instanceof String) {
                if (isShouldHandleChatNotification(data.get("chatUid"))) {
                    ChatNotificationsManager.getInstance().onMessageDataReceived(this, data);
                } else {
                    Log.d("MyFirebaseMsgService", "User is in this chat currently");
                }
            } else {
                // The whole data map is stored as JSON text under type Data, then checked for new
                // content.
                DataNotificationsManager.getInstance().addNotification(this, new DataNotificationEntry(DataNotificationEntry.DataNotificationType.Data.name(), new JSONObject(data).toString()));
                handleLiveRefresh(data);
            }
        }
    }
    //endregion

    //region handleLiveRefresh
    private void handleLiveRefresh(Map<String, String> data) {
        // Defaults to false, so a map that fails to parse leads to no refresh.
        boolean isNewContentDataNotificationEntry = false;
        try {
            isNewContentDataNotificationEntry = DataNotificationsManager.getInstance().isNewContentDataNotificationEntry(new JSONObject(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isNewContentDataNotificationEntry) {
            // The preference is set before the refresh job is queued.
            PreferencesDataManager.getInstance().setCommonPrefBool("PREF_DID_RECEIVE_NEW_CONTENT_PUSH_NOTIFICATIONS", true);
            sendDoLiveRefreshNotification();
        }
    }
    //endregion

    //region isShouldHandleChatNotification
    private boolean isShouldHandleChatNotification(String chatFirebaseNode) {
        // Returns false only when a chat is open and its recognizer equals chatFirebaseNode. For
        // example, chatUid "a" with active chat "a" gives false and the notification is skipped.
        // With active chat "b", no active chat, or an empty chatUid, the result is true.
        if (TextUtils.isEmpty(chatFirebaseNode)) {
            return true;
        }
        String activeChatNode = FirebaseActiveChatManager.getInstance().getActiveChatRecognizer();
        if (activeChatNode == null) {
            return true;
        }
        return !(chatFirebaseNode.equals(activeChatNode));
    }
    //endregion

    //region sendNotification
    /**
     * Stores the received FCM notification message and forwards it to React Native.
     */
    private void sendNotification(String messageBody, String messageTitle) {
        // Stored with type None and the title and body exactly as given, either of which may be
        // null.
        DataNotificationEntry dataNotificationEntry = new DataNotificationEntry(DataNotificationEntry.DataNotificationType.None.name(), messageTitle, messageBody);
        DataNotificationsManager.getInstance().addNotification(this, dataNotificationEntry);
        BaseNotificationsManager.notifyReactNativeOnPushMessage(messageTitle, messageBody);
    }
    //endregion

    //region sendDoLiveRefreshNotification
    private void sendDoLiveRefreshNotification() {
        // The job is queued with enqueueWork rather than started directly; the action string set
        // here is the only data the intent carries.
        Intent intent = new Intent(this, AppIntentService.class);
        intent.setAction("com.elvero.eagleridge.base.common.services.action.doliverefresh");
        AppIntentService.enqueueWork(this, intent);
    }
    //endregion
}
