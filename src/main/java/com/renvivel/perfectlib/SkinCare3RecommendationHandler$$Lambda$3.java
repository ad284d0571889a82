/*
 * Consumer of Throwable values that hands each one to
 * SkinCare3RecommendationHandler.lambda$validateContentAndCallback$3, after a sync callback fixed
 * at creation.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

final class SkinCare3RecommendationHandler$$Lambda$3 implements Consumer {
    private final RecommendationHandler.SyncServerCallback arg$1;

    private SkinCare3RecommendationHandler$$Lambda$3(RecommendationHandler.SyncServerCallback syncServerCallback) {
        this.arg$1 = syncServerCallback;
    }

    public static Consumer lambdaFactory$(RecommendationHandler.SyncServerCallback syncServerCallback) {
        return new SkinCare3RecommendationHandler$$Lambda$3(syncServerCallback);
    }

    @Override
    public void accept(Object obj) throws Exception {
        // The cast means only Throwable values are accepted; anything else raises
        // ClassCastException before the handler is reached.
        SkinCare3RecommendationHandler.lambda$validateContentAndCallback$3(this.arg$1, (Throwable) obj);
    }
}
