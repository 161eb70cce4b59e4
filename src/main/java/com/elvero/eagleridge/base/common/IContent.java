/*
 * Contract for a pluggable content unit. It supplies its own view, is initiated with a callback,
 * and receives forwarded lifecycle, back-button, permission, activity-result, location and camera
 * events.
 */
package com.elvero.eagleridge.base.common;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.io.Serializable;

public interface IContent extends Serializable {

    boolean displayActionbar();

    View getView(Context context);

    void initiate(Context context, IContentCallBack iContentCallBack);

    void onPause();

    void onStop();

    void onResume();

    void onDestroy();

    boolean shouldAllowRotation();

    void onOSBackBtnPressed();

    void onGetLocation();

    void onGetCamera();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onStart();

}
