/*
 * Holds a cancel handle and a string and, only when call() runs, returns the result of
 * SkinCare3RecommendationHandler.lambda$null$17 applied to them. Building the object does no work.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.internal.DownloadTaskCancelable;

import java.util.concurrent.Callable;

final class SkinCare3RecommendationHandler$$Lambda$15 implements Callable {
    private final DownloadTaskCancelable arg$1;
    private final String arg$2;

    private SkinCare3RecommendationHandler$$Lambda$15(DownloadTaskCancelable downloadTaskCancelable, String str) {
        this.arg$1 = downloadTaskCancelable;
        this.arg$2 = str;
    }

    public static Callable lambdaFactory$(DownloadTaskCancelable downloadTaskCancelable, String str) {
        return new SkinCare3RecommendationHandler$$Lambda$15(downloadTaskCancelable, str);
    }

    @Override
    public Object call() throws Exception {
        // Any Exception from the handler passes out of call unchanged.
        return SkinCare3RecommendationHandler.lambda$null$17(this.arg$1, this.arg$2);
    }
}
