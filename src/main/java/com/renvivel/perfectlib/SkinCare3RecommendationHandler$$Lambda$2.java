/*
 * RxJava Action that holds a sync callback. When run it takes no stream value and passes that
 * callback to SkinCare3RecommendationHandler.lambda$validateContentAndCallback$2.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Action;

final class SkinCare3RecommendationHandler$$Lambda$2 implements Action {
    private final RecommendationHandler.SyncServerCallback arg$1;

    private SkinCare3RecommendationHandler$$Lambda$2(RecommendationHandler.SyncServerCallback syncServerCallback) {
        this.arg$1 = syncServerCallback;
    }

    public static Action lambdaFactory$(RecommendationHandler.SyncServerCallback syncServerCallback) {
        // A new wrapper is made on each call, so each one keeps its own callback.
        return new SkinCare3RecommendationHandler$$Lambda$2(syncServerCallback);
    }

    @Override
    public void run() throws Exception {
        SkinCare3RecommendationHandler.lambda$validateContentAndCallback$2(this.arg$1);
    }
}
