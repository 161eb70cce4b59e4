package com.elvero.eagleridge.base.views.custom.SmartContentWebView;

import org.json.JSONObject;

/**
 * What a SmartContentWebView asks of its owner. All but isRedirectUrlType are requests from the
 * page, and every call arrives on the UI thread.
 */
public interface ISmartContentWebViewCallBack {

    /**
     * True makes followed http(s) links open in the browser instead of inside the page. Asked on
     * every link.
     */
    boolean isRedirectUrlType();

    void onDone();

    /**
     * Leaving is now safe: a later back press needs no confirmation.
     */
    void safeBack();

    /**
     * The page wants the device location. The owner's host answers through the view's
     * onGetLocation.
     */
    void getLocation();

    /**
     * Back was pressed with no page history left to go back through.
     */
    void handleBackPressed();

    /**
     * The page wants a photo. The owner's host answers through the view's onGetCamera.
     */
    void getCamera();

    void delayTodayReminderByDay(int reminderId, String type);

    void createSingleReminder(JSONObject reminderData);

    void removeSingleReminder(int reminderId, String type);
}
