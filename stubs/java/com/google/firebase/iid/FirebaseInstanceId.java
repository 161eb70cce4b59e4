package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Firebase instance id (com.google.firebase:firebase-iid, not served here). With no
 * push service to register with, the install gets a random id once per process, and each token
 * is that id followed by a random part, made once per sender and scope and then reused.
 */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final String id = UUID.randomUUID().toString();
    private final Map<String, String> tokens = new HashMap<>();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * A completed task holding the token of the app's own sender.
     */
    public Task<InstanceIdResult> getInstanceId() {
        final String token = tokenFor("", "FCM");
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }

    /**
     * The token that lets senderId send to this install. The real call blocks on the network and
     * may throw IOException; this one never does.
     */
    public String getToken(String senderId, String scope) throws IOException {
        return tokenFor(senderId, scope);
    }

    private synchronized String tokenFor(String senderId, String scope) {
        String key = senderId + "/" + scope;
        String token = tokens.get(key);
        if (token == null) {
            token = id + ":" + UUID.randomUUID().toString().replace("-", "");
            tokens.put(key, token);
        }
        return token;
    }
}
