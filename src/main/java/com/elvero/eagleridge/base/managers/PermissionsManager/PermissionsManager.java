/*
 * Wraps the Android runtime permission flow. hasPermissions checks grants, and checkForPermissions
 * either asks the system directly or first shows a rationale dialog whose OK button makes the same
 * request. The system's answer goes to the activity's onRequestPermissionsResult under the given
 * permissionId, so callers must route it from there. No state is kept beyond the lazily created
 * single instance.
 */
package com.elvero.eagleridge.base.managers.PermissionsManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elvero.eagleridge.app.R;

public class PermissionsManager {

    private static volatile PermissionsManager instance = null;

    private PermissionsManager() {

    }

    public static PermissionsManager getInstance() {
        if (instance == null) {
            synchronized (PermissionsManager.class) {
                if (instance == null) {
                    instance = new PermissionsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runtime grants exist from API 23; below that, permissions are granted at install time.
     */
    private static boolean hasRuntimePermissions() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    /**
     * Returns true when every listed permission is granted. It also returns true below API 23, for
     * a null context and for a null or empty array, so a true result does not always mean a check
     * ran.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (hasRuntimePermissions() && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void checkForPermissions(final Context context,
                                    final String[] permissions,
                                    final int messageId,
                                    final int permissionId,
                                    DialogInterface.OnClickListener negativeListener) {

        // Only the first permission is tested and drives the rationale decision, though the whole
        // array is requested. The array must therefore hold at least one entry.
        if (permissions != null && context != null && !hasPermissions(context, permissions[0])) {

            // The context must be an Activity, or this cast throws ClassCastException.
            final Activity activity = (Activity)context;
            // The rationale is shown when the system reports that the user declined earlier
            // without choosing not to be asked again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {

                final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                        .setMessage(messageId)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                ActivityCompat.requestPermissions(activity,
                                        permissions,
                                        permissionId);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, negativeListener)
                        .create();

                // Buttons are styled in onShow because getButton has none to return before the
                // dialog is shown. context.getColor needs API 23, which always holds here: below
                // 23, hasPermissions returns true and this block is skipped.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        Button negativeBtn = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
                        negativeBtn.setTextColor(context.getColor(R.color.app_text_color));

                        Button positiveBtn = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
                        positiveBtn.setTextColor(context.getColor(R.color.app_text_color));
                    }
                });

                alertDialog.show();
            } else {

                // No rationale is needed, so the request goes straight to the system.
                // negativeListener is never called on this path.
                ActivityCompat.requestPermissions(activity,
                        permissions,
                        permissionId);
            }
        }
    }

}
