/*
 * A debug-only foreground service that lists every stored fence with its last ENTER and EXIT times
 * in one notification. Each start command re-reads the isFencingDebug preference and the persisted
 * entries, and stops the service when the flag is off or the list is empty. Otherwise it creates
 * the notification channel and calls startForeground with the built text. The receiver starts it
 * after saving entries, so each geofence trigger refreshes the same notification.
 */
package com.elvero.eagleridge.app_v2.logic.fences;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.logic.BaseNotificationsManager;
import com.elvero.eagleridge.base.managers.FencesDataManager;
import com.elvero.eagleridge.base.managers.PreferencesDataManager;
import com.elvero.eagleridge.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FenceForegroundService extends Service {
    private BaseNotificationsManager baseNotificationsManager = new BaseNotificationsManager();
    private String channelId;
    /**
     * The fixed US locale keeps digits and separators the same on every device, and times use the
     * default time zone.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public FenceForegroundService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        PreferencesDataManager.Initialize(FenceForegroundService.this);
        if (!PreferencesDataManager.getInstance().getCommonPrefBool(
                "isFencingDebug",
                false
        )) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // The channel id joins a fixed prefix with the theme's app name, and the same string goes
        // through BaseNotificationsManager.getChannelId when the builder is created.
        channelId = "fences_debug_" + ThemeDataSourceManager.getInstance(this).themeAppName(this);

        baseNotificationsManager.createChannel(
                this,
                getString(R.string.notification_channel_fences_debug),
                channelId,
                false
        );

        FencesDataManager.Initialize(this);

        List<GeoFenceEntry> entries = FencesDataManager.getInstance().readEntries(this);

        if (!entries.isEmpty()) {
            buildNotification(this, entries);
        } else {
            stopSelf();
            return START_NOT_STICKY;
        }

        // START_STICKY asks the system to recreate the service after it is killed, and the next
        // start command then repeats all the checks.
        return START_STICKY;
    }

    /**
     * Builds one line per event, so an entry with both timestamps yields an ENTER line then an
     * EXIT line, and one with neither yields "label NO EVENT". TextUtils.isEmpty makes empty
     * strings fall back too, from fenceName to tagName to "FenceID #" plus the id.
     */
    private void buildNotification(final Context context, final List<GeoFenceEntry> fenceEntries) {
        StringBuilder notiText = new StringBuilder();

        for (GeoFenceEntry geo: fenceEntries) {
            String label = !TextUtils.isEmpty(geo.fenceName) ? geo.fenceName : (
                    !TextUtils.isEmpty(geo.tagName) ? geo.tagName : "FenceID #" + geo.id
            );
            // The newline goes before each entry except the first, so the text never starts with a
            // break.
            if (notiText.length() > 0) {
                notiText.append("\n");
            }
            if (geo.tsEnter > 0 || geo.tsExit > 0) {
                if (geo.tsEnter > 0) {
                    notiText.append(label).append(" ENTER ").append(sdf.format(new Date(geo.tsEnter)));
                }
                if (geo.tsExit > 0) {
                    // After an ENTER line; otherwise the separator above already began this line.
                    if (geo.tsEnter > 0) {
                        notiText.append("\n");
                    }
                    notiText.append(label).append(" EXIT ").append(sdf.format(new Date(geo.tsExit)));
                }
            } else {
                notiText.append(label).append(" NO EVENT ");
            }
        }

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(notiText.toString());
        style.setBigContentTitle("Fence debug");
        style.setSummaryText("Fence entries list");

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context,
                BaseNotificationsManager.getChannelId(channelId)
        );
        builder.setStyle(style);
        builder.setContentTitle("Fence debug");
        builder.setContentText(notiText.toString());
        builder.setSmallIcon(baseNotificationsManager.getNotificationIcon(FenceForegroundService.this));
        builder.setContentIntent(baseNotificationsManager.getDefaultPendingIntent(FenceForegroundService.this));
        // A fixed id makes each start replace the same notification instead of adding another.
        final int notificationId = 10258;
        startForeground(notificationId, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

}
