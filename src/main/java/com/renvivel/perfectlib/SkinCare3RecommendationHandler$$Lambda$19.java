/*
 * Pairs a cancel handle with a List and defers SkinCare3RecommendationHandler.lambda$null$23 until
 * call() is invoked, then returns its result.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.internal.DownloadTaskCancelable;

import java.util.List;
import java.util.concurrent.Callable;

final class SkinCare3RecommendationHandler$$Lambda$19 implements Callable {
    private final DownloadTaskCancelable arg$1;
    private final List arg$2;

    private SkinCare3RecommendationHandler$$Lambda$19(DownloadTaskCancelable downloadTaskCancelable, List list) {
        this.arg$1 = downloadTaskCancelable;
        // The list reference is stored as given, so any changes made to that list before call()
        // runs are what the handler sees.
        this.arg$2 = list;
    }

    public static Callable lambdaFactory$(DownloadTaskCancelable downloadTaskCancelable, List list) {
        return new SkinCare3RecommendationHandler$$Lambda$19(downloadTaskCancelable, list);
    }

    @Override
    public Object call() throws Exception {
        return SkinCare3RecommendationHandler.lambda$null$23(this.arg$1, this.arg$2);
    }
}
