/*
 * RxJava Consumer for RequestTask.Response values that passes each one to
 * SkinCare3RecommendationHandler.lambda$null$15, together with a preferences editor and a sync
 * callback fixed at creation.
 */
package com.renvivel.perfectlib;

import android.content.SharedPreferences;

import com.renvivel.common.network.RequestTask;
import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

final class SkinCare3RecommendationHandler$$Lambda$13 implements Consumer {
    private final SharedPreferences.Editor arg$1;
    private final RecommendationHandler.SyncServerCallback arg$2;

    private SkinCare3RecommendationHandler$$Lambda$13(SharedPreferences.Editor editor, RecommendationHandler.SyncServerCallback syncServerCallback) {
        this.arg$1 = editor;
        this.arg$2 = syncServerCallback;
    }

    public static Consumer lambdaFactory$(SharedPreferences.Editor editor, RecommendationHandler.SyncServerCallback syncServerCallback) {
        return new SkinCare3RecommendationHandler$$Lambda$13(editor, syncServerCallback);
    }

    @Override
    public void accept(Object obj) throws Exception {
        // The cast to RequestTask.Response makes a value of another type fail with
        // ClassCastException before the handler runs. The editor and callback go first and the
        // response last.
        SkinCare3RecommendationHandler.lambda$null$15(this.arg$1, this.arg$2, (RequestTask.Response) obj);
    }
}
