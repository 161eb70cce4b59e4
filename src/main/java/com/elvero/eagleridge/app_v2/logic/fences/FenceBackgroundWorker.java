/*
 * A WorkManager worker whose startWork creates a future and resolves it with a success result
 * before returning it, so every run reports completion at once without doing any background work.
 */
package com.elvero.eagleridge.app_v2.logic.fences;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.concurrent.futures.ResolvableFuture;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

public class FenceBackgroundWorker extends ListenableWorker {

    private ResolvableFuture<ListenableWorker.Result> mFuture;

    public FenceBackgroundWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * The suppression covers lint's restricted-API check on ResolvableFuture.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public ListenableFuture<ListenableWorker.Result> startWork() {
        mFuture = ResolvableFuture.create();
        mFuture.set(Result.success());
        return mFuture;
    }
}
