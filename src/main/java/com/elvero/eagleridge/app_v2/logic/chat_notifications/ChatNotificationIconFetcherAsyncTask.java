/*
 * Downloads a chat sender's profile image off the main thread, stores it through
 * ChatNotificationsDataManager, crops it to a circle and passes it to
 * ChatNotificationsManager.updatePersonIcon, which re-posts the notifications. submitTask is the
 * entry point. A static list of person ids, guarded by objSync, stops a second download for an id
 * until onPostExecute releases that id. readLocalBitmap gives the stored copy the same circular
 * crop for callers that need an icon right away.
 */
package com.elvero.eagleridge.app_v2.logic.chat_notifications;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvero.eagleridge.base.managers.ChatNotificationsDataManager;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ChatNotificationIconFetcherAsyncTask extends AsyncTask<Void, Void, Bitmap> {

    /**
     * A weak reference keeps a pending task from holding the context alive. Both doInBackground
     * and onPostExecute check whether the context is gone before using it.
     */
    private WeakReference<Context> contextWeakReference;

    final private static Object objSync = new Object();
    /**
     * An id is added in submitTask and removed in the finally block of onPostExecute. A failed or
     * empty download therefore still frees the id, and a later submitTask may try again.
     */
    private static List<String> fetchingPersonIds = new ArrayList<>();

    private String personId;
    private String personProfileUrl;

    /**
     * Empty ids are ignored. The contains check and the add happen under one lock, so two callers
     * racing on the same id cannot both start a download.
     */
    static void submitTask(@NonNull Context ctx, @NonNull String personId, @Nullable String personProfileUrl) {
        if (TextUtils.isEmpty(personId)) {
            return;
        }
        synchronized (objSync) {
            if (fetchingPersonIds.contains(personId)) {
                Log.d("ChatNotifIconFetcher", "submitTask: already in the pipeline: "+personId+"/"+personProfileUrl);
                return;
            }
            fetchingPersonIds.add(personId);
        }
        new ChatNotificationIconFetcherAsyncTask(ctx, personId, personProfileUrl).execute();
    }

    private static void clearTask(String personId) {
        if (TextUtils.isEmpty(personId)) {
            return;
        }
        synchronized (objSync) {
            fetchingPersonIds.remove(personId);
        }
    }

    private ChatNotificationIconFetcherAsyncTask(@NonNull Context ctx, @NonNull String personId, @Nullable String personProfileUrl) {
        this.contextWeakReference = new WeakReference<Context>(ctx);
        this.personId = personId;
        this.personProfileUrl = personProfileUrl;
    }


    /**
     * Returns null when nothing is stored for the user or when reading fails; any Throwable is
     * logged, not thrown.
     */
    static Bitmap readLocalBitmap(Context ctx, String userId) {
        try {
            Bitmap result = ChatNotificationsDataManager.getInstance().readUserBitmap(ctx, userId);
            if (result != null) {
                return getRoundedBitmap(result);
            }
        } catch (Throwable e) {
            Log.e("ChatNotifIconFetcher", "readLocalBitmap", e);
        }
        return null;
    }

    /**
     * Crops to a square the size of the shorter side and masks it to a circle. The opaque circle
     * is drawn first; SRC_IN then keeps source pixels only inside it. The source is drawn unscaled
     * at the origin, so for a 200x120 image the result is 120x120 with radius 60, and only the
     * left 120 columns show.
     */
    private static Bitmap getRoundedBitmap(Bitmap source) {
        Bitmap result;
        int width = source.getWidth();
        int height = source.getHeight();
        int radius;
        if (width > height) {
            radius = height>>1;
            result = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
        } else {
            radius = width>>1;
            result = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);

        return result;
    }

    @Override
    protected Bitmap doInBackground(Void... unused) {
        Context ctx = contextWeakReference.get();
        if (ctx == null) {
            return null;
        }

        // Makes sure the data manager singleton exists, since its getInstance is used below.
        ChatNotificationsDataManager.Initialize(ctx);

        // Without an id or a URL there is nothing to fetch. Returning null makes onPostExecute
        // only release the id.
        if (TextUtils.isEmpty(personId) || TextUtils.isEmpty(personProfileUrl)) {
            return null;
        }
        URL url;
        try {
            url = new URL(personProfileUrl);
        } catch (MalformedURLException mue) {
            Log.e("ChatNotifIconFetcher", "Fetcher-URL", mue);
            return null;
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            Bitmap bitmap;
            // Try-with-resources closes the stream. decodeStream returns null for data it cannot
            // decode, which skips saving.
            try (InputStream input = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(input);
            }
            if (bitmap != null) {
                // The unrounded image is stored; readLocalBitmap applies the circle crop again
                // when reading it.
                ChatNotificationsDataManager.getInstance().saveUserBitmap(ctx, bitmap, this.personId);
                return getRoundedBitmap(bitmap);
            }
            return null;
        } catch (Throwable e) {
            Log.e("ChatNotifIconFetcher", "Fetcher", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {

        try {
            Context ctx = contextWeakReference.get();
            if (result != null && ctx != null) {
                ChatNotificationsManager.getInstance().updatePersonIcon(ctx, this.personId, result);
            }
        } finally {
            clearTask(personId);
        }
    }
}
