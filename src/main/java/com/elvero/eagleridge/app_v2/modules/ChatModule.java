/*
 * Lets the JavaScript chat screens drive native navigation and report which chat is open.
 * transitTo sends a local broadcast whose action is the navigation string and whose extras hold
 * the converted payload. getBroadcastIntentFilter lists the two actions native receivers register
 * for, and getConstants exposes the same strings to JS so both sides use identical names.
 * onChatViewDidMount sets an active-chat marker for an id in FirebaseActiveChatManager, and
 * onChatViewWillUnmount removes it.
 */
package com.elvero.eagleridge.app_v2.modules;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.eagleridge.app_v2.logic.FirebaseActiveChatManager;
import com.elvero.eagleridge.app_v2.utils.Utils;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends ReactContextBaseJavaModule directly instead of BaseModule, so it keeps its own copy of
 * the intent builder.
 */
public class ChatModule extends ReactContextBaseJavaModule {

    public static final String CHAT_VIEW = "CHAT_VIEW";
    public static final String VIDEO_PLAYER_PAGE = "VIDEO_PLAYER_PAGE";

    public static final String DATA_KEY = "data";

    public ChatModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ChatModule";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // Each constant maps to itself, so JS reads ChatModule.CHAT_VIEW as "CHAT_VIEW" and passes
        // that string back as the broadcast action.
        final Map<String, Object> constants = new HashMap<>();
        constants.put(CHAT_VIEW, CHAT_VIEW);
        constants.put(VIDEO_PLAYER_PAGE, VIDEO_PLAYER_PAGE);
        return constants;
    }

    @ReactMethod
    public void transitTo(String navigationString, ReadableMap readableMap) {
        // Uses the current activity when one is attached and falls back to the application context
        // otherwise. Both are ContextWrappers, which is all LocalBroadcastManager needs.
        ContextWrapper context = getCurrentActivity();
        if(context == null) {
            context = getReactApplicationContext();
        }
        if(context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(getIntent(navigationString, readableMap));
        }
    }

    @ReactMethod
    public void onChatViewDidMount(String id) {
        // Uses the same context fallback as transitTo, so the active chat is recorded even when no
        // activity is in the foreground.
        ContextWrapper context = getCurrentActivity();
        if(context == null) {
            context = getReactApplicationContext();
        }
        if(context != null) {
            FirebaseActiveChatManager.getInstance().setActiveChatRecognizer(context, id);
        }
    }


    @ReactMethod
    public void onChatViewWillUnmount(String id) {
        // Must receive the same id that was passed on mount, so the marker set there is the one
        // removed.
        ContextWrapper context = getCurrentActivity();
        if(context == null) {
            context = getReactApplicationContext();
        }
        if(context != null) {
            FirebaseActiveChatManager.getInstance().removeActiveChatRecognizer(context, id);
        }
    }

    /**
     * Builds the intent the same way as BaseModule: the payload goes under "data" with "flowLevel"
     * set to the action, and a null conversion leaves an empty bundle.
     */
    private Intent getIntent(String navigationString, ReadableMap readableMap) {
        Intent intent = new Intent();
        intent.setAction(navigationString);
        Bundle bundle = new Bundle();
        HashMap<String, Object> intentData = (HashMap<String, Object>) Utils.toMap(readableMap);
        if(intentData != null) {
            intentData.put("flowLevel", navigationString);
            bundle.putSerializable(DATA_KEY, intentData);
        }
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Receivers using this filter get only these two actions. Any other string passed to transitTo
     * is still broadcast but does not reach them.
     */
    public static IntentFilter getBroadcastIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CHAT_VIEW);
        intentFilter.addAction(VIDEO_PLAYER_PAGE);
        return intentFilter;
    }
}
