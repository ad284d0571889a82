/*
 * Consumer that receives SkinCareNetworkTask.Result items and hands each one, with the captured
 * sync callback, to SkinCare3RecommendationHandler.access$25000.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.skincare.SkinCareNetworkTask;
import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

final /* synthetic */ class SkinCare3RecommendationHandler$$Lambda$9 implements Consumer {

    private final RecommendationHandler.SyncServerCallback arg$1;

    private SkinCare3RecommendationHandler$$Lambda$9(RecommendationHandler.SyncServerCallback syncServerCallback) {
        this.arg$1 = syncServerCallback;
    }

    public static Consumer lambdaFactory$(RecommendationHandler.SyncServerCallback syncServerCallback) {
        return new SkinCare3RecommendationHandler$$Lambda$9(syncServerCallback);
    }

    @Override
    public void accept(Object obj) throws Exception {
        // Nothing is returned, so any effect comes from the helper. An item of another type fails
        // this cast and the helper is not called.
        SkinCare3RecommendationHandler.access$25000(this.arg$1, (SkinCareNetworkTask.Result) obj);
    }
}
