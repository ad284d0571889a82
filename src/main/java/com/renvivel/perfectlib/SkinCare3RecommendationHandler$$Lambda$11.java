/*
 * Stores an AtomicReference, a preferences editor and a sync callback. As an RxJava Action it
 * takes no stream value and, when run, forwards all three to
 * SkinCare3RecommendationHandler.lambda$reloadLooks$13.
 */
package com.renvivel.perfectlib;

import android.content.SharedPreferences;

import com.renvivel.thirdparty.io.reactivex.functions.Action;

import java.util.concurrent.atomic.AtomicReference;

final class SkinCare3RecommendationHandler$$Lambda$11 implements Action {
    private final AtomicReference arg$1;
    private final SharedPreferences.Editor arg$2;
    private final RecommendationHandler.SyncServerCallback arg$3;

    private SkinCare3RecommendationHandler$$Lambda$11(AtomicReference atomicReference, SharedPreferences.Editor editor, RecommendationHandler.SyncServerCallback syncServerCallback) {
        this.arg$1 = atomicReference;
        this.arg$2 = editor;
        this.arg$3 = syncServerCallback;
    }

    public static Action lambdaFactory$(AtomicReference atomicReference, SharedPreferences.Editor editor, RecommendationHandler.SyncServerCallback syncServerCallback) {
        return new SkinCare3RecommendationHandler$$Lambda$11(atomicReference, editor, syncServerCallback);
    }

    @Override
    public void run() throws Exception {
        // The arguments go in the order they were captured. Any Exception the handler throws
        // passes out of run, which the Action contract allows so the caller can report it.
        SkinCare3RecommendationHandler.lambda$reloadLooks$13(this.arg$1, this.arg$2, this.arg$3);
    }
}
