/*
 * Shows an info page by fetching the page object from the server by the Info's ID, filling
 * placeholders in the returned HTML with user, locale, theme and app values, writing it to a file
 * and loading that into a SmartContentWebView. The calls have an order: getView inflates and
 * stores the root view, initiate stores the context and callback and starts the request, and the
 * response handler then finds the web view and button inside that stored view. Lifecycle and
 * permission events go to the web view once it exists, requests from the web view go to the host
 * callback, and the OK button runs onDone.
 */
package com.elvero.eagleridge.base.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvero.eagleridge.app.MainApplication;
import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.utils.Utils;
import com.elvero.eagleridge.base.common.IContent;
import com.elvero.eagleridge.base.common.IContentCallBack;
import com.elvero.eagleridge.base.managers.MobiCookieManager;
import com.elvero.eagleridge.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.eagleridge.base.managers.UserDataManager;
import com.elvero.eagleridge.base.networking.Contracts.GetObjectResponse;
import com.elvero.eagleridge.base.networking.MobiLessonRequestManager;
import com.elvero.eagleridge.base.utils.LocaleUtils;
import com.elvero.eagleridge.base.views.custom.SmartContentWebView.ISmartContentWebViewCallBack;
import com.elvero.eagleridge.base.views.custom.SmartContentWebView.SmartContentWebView;

import org.json.JSONObject;

public class InfoContent implements IContent, ISmartContentWebViewCallBack {
    /**
     * Set by initiate; used for the loading dialog, the placeholder values and the Activity cast
     * in the response handler.
     */
    private Context mContext;
    /**
     * Root view from getView; it must be set before the response arrives, because the handler
     * looks up the button and web view inside it.
     */
    private View mView;
    private IContentCallBack mCallback;
    private Info mInfo;
    /**
     * Created by showLoadingDialog when a request starts; null until then.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Stays null until the server response is handled, so every forwarding method below checks it
     * first.
     */
    private SmartContentWebView mWebView;

    public InfoContent(Info info) {
        this.mInfo = info;
    }

    // <editor-fold defaultstate="collapsed" desc="IContent Methods">
    public Boolean contentShouldCompleteOnView() {
        // Only the text "true", in any case, yields true; a missing Info, settings map or key, or
        // any other value gives false.
        if (mInfo != null && mInfo.mSettings != null && mInfo.mSettings.containsKey("shouldCompleteOnView")) {
            return Boolean.parseBoolean(mInfo.mSettings.get("shouldCompleteOnView"));
        }
        return false;
    }

    public int getContentId() {
        // The string ID must be numeric, or Integer.parseInt throws NumberFormatException.
        return Integer.parseInt(mInfo.getID());
    }

    @Override
    public void initiate(Context context, IContentCallBack callback) {
        // Context and callback are stored before the null check, so the delegate methods still
        // reach the host even when there is no Info.
        this.mCallback = callback;
        this.mContext = context;
        if (mInfo == null) {
            return;
        }

        // An "isAdminTab" value of "true" sends the fetch through the admin request; both routes
        // share the same listener, so the response is handled the same way.
        if (mInfo.mSettings != null &&
                mInfo.mSettings.containsKey("isAdminTab") &&
                Boolean.parseBoolean(mInfo.mSettings.get("isAdminTab"))) {
            MobiLessonRequestManager.performAdminGetObjectRequest(mInfo.getID(), context, createGetObjectRequestListener());
            return;
        }

        MobiLessonRequestManager.performGetObjectRequest(mInfo.getID(), context, createGetObjectRequestListener());
    }

    private MobiLessonRequestManager.OnRequestListener createGetObjectRequestListener() {
        return new MobiLessonRequestManager.OnRequestListener() {
            @Override
            public void onRequestStarted() {
                startProgressLoading();
            }

            //region ConcreteImpls
            @Override
            public void onRequestCompleted(Object responseData) {
                // The data inside this response is later cast to InfoPageResponseData, so the
                // listener expects that payload.
                GetObjectResponse getObjectResponse = (GetObjectResponse) responseData;
                handleReceivingContentObjectData(getObjectResponse);
            }

            @Override
            public void onRequestFailed(int responseStatus) {
                // On failure only the dialog is dismissed; the host callback is not told and no
                // web view is set up.
                hideProgressLoading();
            }
            //endregion
        };
    }

    private void startProgressLoading() {
        showLoadingDialog(mContext);
    }

    private void hideProgressLoading() {
        // The dialog exists only after a request has started, hence the null guard.
        if (mProgressDialog == null)
            return;

        if (mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
    }

    private void handleReceivingContentObjectData(GetObjectResponse getObjectResponse) {
        if (mInfo == null)
            return;

        // The server content replaces the Info's data, and the server settings are merged over any
        // settings the Info already had.
        mInfo.setData(((InfoPageResponseData) getObjectResponse.getData()).getContent());
        mInfo.setSetting(((InfoPageResponseData) getObjectResponse.getData()).getSettings());
        // When the settings allow it, the OK button in the stored view is made visible; otherwise
        // the host is asked to go back, and the loading below still goes ahead.
        if (mInfo.isShouldDisplayNativeOkButton()) {
            LinearLayout linearLayout = mView.findViewById(R.id.InfoContentContainer);
            Button infoContentOkButton;
            infoContentOkButton = linearLayout.findViewById(R.id.ContentInfoContinueBtn);
            infoContentOkButton.setVisibility(View.VISIBLE);
        } else {
            safeBack();
        }

        mWebView = mView.findViewById(R.id.webview);

        ((Activity) mContext).registerForContextMenu(mWebView);
        mWebView.initiate(this);

        MobiCookieManager.getInstance().initCookieToView();

        String contentHtml = mInfo.getData();
        // Substitution is skipped when the server sent no content. String.replace swaps every
        // occurrence, so a placeholder can appear many times; bare tokens such as "mobile_token"
        // match without braces, while the others need the double-brace form.
        if (contentHtml != null) {
            UserDataManager udm = UserDataManager.getInstance();
            if (contentHtml.contains("mobile_token"))
                contentHtml = contentHtml.replace("mobile_token", udm.getToken());
            if (contentHtml.contains("mobile_object_id"))
                contentHtml = contentHtml.replace("mobile_object_id", String.valueOf(mInfo.getID()));

            // A placeholder whose value is null is left in the HTML as it is.
            if (contentHtml.contains("{{mobile_user_id}}") && udm.getUserId() != null) {
                contentHtml = contentHtml.replace("{{mobile_user_id}}", udm.getUserId());
            }

            if (contentHtml.contains("{{stateId}}") && mInfo.mSettings.get("stateId") !=
                    null) {
                contentHtml = contentHtml.replace("{{stateId}}",
                        mInfo.mSettings.get("stateId"));
            }
            if (contentHtml.contains("{{isAdminTab}}") && mInfo.mSettings.get("isAdminTab") !=
                        null) {
                contentHtml = contentHtml.replace("{{isAdminTab}}",
                        mInfo.mSettings.get("isAdminTab"));
            }

            if (contentHtml.contains("mobile_language")) {
                // Becomes the literal "rtl" or "ltr", usable as an HTML dir value.
                String language = LocaleUtils.isRTL(mContext) ? "rtl" : "ltr";
                contentHtml = contentHtml.replace("mobile_language", language);
            }

            if (contentHtml.contains("{{mobile_phone_number}}") && udm.getUserPhoneNumber() != null) {
                contentHtml = contentHtml.replace("{{mobile_phone_number}}", udm.getUserPhoneNumber());
            }
            if (contentHtml.contains("{{mobile_full_name}}") && udm.getUserFullName() != null) {
                contentHtml = contentHtml.replace("{{mobile_full_name}}", udm.getUserFullName());
            }

            final ThemeDataSourceManager themeManager = ThemeDataSourceManager.getInstance(mContext);
            if (contentHtml.contains("{{mobile_theme_color}}") && themeManager != null) {
                // Dropping the alpha byte leaves six hex digits; for example a primary color of
                // 0xFF3366CC masks to 0x3366CC and formats as "#3366CC".
                int color = themeManager.primaryColor(mContext) & 0x00ffffff; // mask the higher byte;
                String hexColor = String.format("#%06X", color);
                contentHtml = contentHtml.replace("{{mobile_theme_color}}", hexColor);
            }

            String version = Utils.appVersion(mContext);
            if (contentHtml.contains("{{mobile_app_version}}") && version != null) {
                contentHtml = contentHtml.replace("{{mobile_app_version}}", version);
            }

            String storeUrl = Utils.storeUrl(mContext);
            if (contentHtml.contains("{{mobile_app_store_url}}") && storeUrl !=
                    null) {
                contentHtml = contentHtml.replace("{{mobile_app_store_url}}", storeUrl);
            }
        }

        // The HTML is written to "content.html", and the web view loads the returned file path
        // rather than the markup itself.
        String filePath = MainApplication.filesManager().saveTextToFile(mContext, "content.html", contentHtml);
        mWebView.loadUrl(filePath);
        // The dialog is dismissed only after the page load has been started.
        hideProgressLoading();
    }

    @Override
    public boolean isRedirectUrlType() {
        // False when there is no Info.
        return mInfo != null && mInfo.isRedirectUrl();
    }

    //region ISmartContentWebViewCallback

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
        // Events that arrive before the response has created the web view are dropped.
        if (null != (mWebView)) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (null != (mWebView)) {
            mWebView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (null != (mWebView)) {
            mWebView.onDestroy();
        }
    }

    @Override
    public void onGetLocation() {
        if (null != (mWebView)) {
            mWebView.onGetLocation();
        }
    }

    @Override
    public void onGetCamera() {
        if (null != (mWebView)) {
            mWebView.onGetCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (null != (mWebView)) {
            mWebView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onOSBackBtnPressed() {
        if (null != (mWebView)) {
            mWebView.onOSBackBtnPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != (mWebView)) {
            mWebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDone() {
        if (mInfo == null) {
            return;
        }

        // Completion is sent to the server with the InfoResult's "completed" flag, then the same
        // result goes to the host; mCallback must already have been set by initiate.
        InfoResult result = new InfoResult();
        MobiLessonRequestManager.performSetObjectRequest(mContext, mInfo.getID(), result);

        mCallback.onDone(result);
    }

    @Override
    public void safeBack() {
        // The callback is null until initiate runs, and each of these delegates does nothing in
        // that case.
        if (mCallback == null) {
            return;
        }
        mCallback.onSafeBack();
    }

    @Override
    public void getLocation() {
        if (mCallback == null) {
            return;
        }
        mCallback.getLocation();
    }

    @Override
    public void handleBackPressed() {
        if (mCallback == null) {
            return;
        }
        mCallback.onHandleBackPressed();
    }

    @Override
    public void getCamera() {
        if (mCallback == null) {
            return;
        }
        mCallback.getCamera();
    }

    @Override
    public void delayTodayReminderByDay(int reminderId, String type) {
        if (mCallback == null) {
            return;
        }
        mCallback.delayTodayReminderByDay(reminderId, type);
    }

    @Override
    public void createSingleReminder(JSONObject reminderData) {
        if (mCallback == null) {
            return;
        }
        mCallback.createSingleReminder(reminderData);
    }

    @Override
    public void removeSingleReminder(int reminderId, String type) {
        if (mCallback == null) {
            return;
        }
        mCallback.removeSingleReminder(reminderId, type);
    }

    @Override
    public boolean shouldAllowRotation() {
        return true;
    }

    @Override
    public boolean displayActionbar() {
        return true;
    }

    //endregion

    @SuppressLint({"InflateParams", "CutPasteId"})
    @Override
    public View getView(Context currentContext) {
        // The inflated view is kept in mView so the response handler can later find the button and
        // web view in it; the button's click completes the content through onDone.
        View contentView = View.inflate(currentContext, R.layout.content_info, null);
        LinearLayout linearLayout;
        Button infoContentOkButton;
        linearLayout = contentView.findViewById(R.id.InfoContentContainer);
        infoContentOkButton = linearLayout.findViewById(R.id.ContentInfoContinueBtn);
        infoContentOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDone();
            }
        });

        mView = contentView;
        return contentView;
    }
    //</editor-fold>

    public void showLoadingDialog(Context currentContext) {
        // Each call builds a new dialog and overwrites the field, so hideProgressLoading can
        // cancel only the most recent one.
        mProgressDialog = new ProgressDialog(currentContext, ProgressDialog.THEME_TRADITIONAL);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle(currentContext.getString(R.string.please_wait));
        mProgressDialog.setMessage(currentContext.getString(R.string.loading));
        mProgressDialog.show();
    }
}
