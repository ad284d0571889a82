/*
 * Defers a call to SkinCare3RecommendationHandler.lambda$null$14 with a stored cancel handle and
 * string. The work runs, and its result is produced, only when call() is invoked, not when the
 * object is built.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.internal.DownloadTaskCancelable;

import java.util.concurrent.Callable;

final class SkinCare3RecommendationHandler$$Lambda$12 implements Callable {
    private final DownloadTaskCancelable arg$1;
    private final String arg$2;

    private SkinCare3RecommendationHandler$$Lambda$12(DownloadTaskCancelable downloadTaskCancelable, String str) {
        this.arg$1 = downloadTaskCancelable;
        this.arg$2 = str;
    }

    public static Callable lambdaFactory$(DownloadTaskCancelable downloadTaskCancelable, String str) {
        return new SkinCare3RecommendationHandler$$Lambda$12(downloadTaskCancelable, str);
    }

    @Override
    public Object call() throws Exception {
        return SkinCare3RecommendationHandler.lambda$null$14(this.arg$1, this.arg$2);
    }
}
