/*
 * Callable that holds a string and a cancel handle and defers
 * SkinCare3RecommendationHandler.lambda$null$45 until call() is invoked, then returns its result.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.internal.DownloadTaskCancelable;

import java.util.concurrent.Callable;

final class SkinCare3RecommendationHandler$$Lambda$32 implements Callable {
    private final String arg$1;
    private final DownloadTaskCancelable arg$2;

    private SkinCare3RecommendationHandler$$Lambda$32(String str, DownloadTaskCancelable downloadTaskCancelable) {
        this.arg$1 = str;
        this.arg$2 = downloadTaskCancelable;
    }

    public static Callable lambdaFactory$(String str, DownloadTaskCancelable downloadTaskCancelable) {
        return new SkinCare3RecommendationHandler$$Lambda$32(str, downloadTaskCancelable);
    }

    @Override
    public Object call() throws Exception {
        // The string is passed first and the cancel handle second, the reverse of the other
        // Callables here that capture both.
        return SkinCare3RecommendationHandler.lambda$null$45(this.arg$1, this.arg$2);
    }
}
