/*
 * Stores one sync callback and, when run, passes it to
 * SkinCare3RecommendationHandler.access$30800. It has no other behavior.
 */
package com.renvivel.perfectlib;

final /* synthetic */ class SkinCare3RecommendationHandler$$Lambda$73 implements Runnable {

    private final RecommendationHandler.SyncServerCallback arg$1;

    private SkinCare3RecommendationHandler$$Lambda$73(RecommendationHandler.SyncServerCallback syncServerCallback) {
        this.arg$1 = syncServerCallback;
    }

    /**
     * The private constructor makes this factory the only way to create the Runnable.
     */
    public static Runnable lambdaFactory$(RecommendationHandler.SyncServerCallback syncServerCallback) {
        return new SkinCare3RecommendationHandler$$Lambda$73(syncServerCallback);
    }

    @Override
    public void run() {
        SkinCare3RecommendationHandler.access$30800(this.arg$1);
    }
}
