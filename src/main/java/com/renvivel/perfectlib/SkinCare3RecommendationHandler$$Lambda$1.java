/*
 * Wraps a callback and a throwable into a Runnable whose run() hands both to
 * SkinCare3RecommendationHandler.lambda$validateContentAndCallback$1, so they reach it only when
 * something later runs the Runnable.
 */
package com.renvivel.perfectlib;

final class SkinCare3RecommendationHandler$$Lambda$1 implements Runnable {
    private final RecommendationHandler.SyncServerCallback arg$1;
    private final Throwable arg$2;

    private SkinCare3RecommendationHandler$$Lambda$1(RecommendationHandler.SyncServerCallback syncServerCallback, Throwable th) {
        this.arg$1 = syncServerCallback;
        this.arg$2 = th;
    }

    /**
     * Each call builds a new instance with its own callback and throwable; nothing is cached or
     * shared.
     */
    public static Runnable lambdaFactory$(RecommendationHandler.SyncServerCallback syncServerCallback, Throwable th) {
        return new SkinCare3RecommendationHandler$$Lambda$1(syncServerCallback, th);
    }

    @Override
    public void run() {
        SkinCare3RecommendationHandler.lambda$validateContentAndCallback$1(this.arg$1, this.arg$2);
    }
}
