/*
 * Callable that keeps a cancel handle and a sync callback and, when call() runs, returns what
 * SkinCare3RecommendationHandler.lambda$null$43 produces for them.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.internal.DownloadTaskCancelable;

import java.util.concurrent.Callable;

final class SkinCare3RecommendationHandler$$Lambda$31 implements Callable {
    private final DownloadTaskCancelable arg$1;
    private final RecommendationHandler.SyncServerCallback arg$2;

    private SkinCare3RecommendationHandler$$Lambda$31(DownloadTaskCancelable downloadTaskCancelable, RecommendationHandler.SyncServerCallback syncServerCallback) {
        this.arg$1 = downloadTaskCancelable;
        this.arg$2 = syncServerCallback;
    }

    public static Callable lambdaFactory$(DownloadTaskCancelable downloadTaskCancelable, RecommendationHandler.SyncServerCallback syncServerCallback) {
        return new SkinCare3RecommendationHandler$$Lambda$31(downloadTaskCancelable, syncServerCallback);
    }

    @Override
    public Object call() throws Exception {
        // The work happens on call, not on construction, so the handler runs on whichever thread
        // invokes call. Its Exceptions pass out of call.
        return SkinCare3RecommendationHandler.lambda$null$43(this.arg$1, this.arg$2);
    }
}
