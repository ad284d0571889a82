/*
 * Adapts a shared AtomicInteger, an int and a sync callback into an RxJava Consumer of File. Each
 * file the stream delivers is passed, with the three captured values, to
 * SkinCare3RecommendationHandler.access$48200.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

final /* synthetic */ class SkinCare3RecommendationHandler$$Lambda$64 implements Consumer {

    /**
     * The counter is held by reference, so every holder of the same instance sees one shared
     * count. The int is copied when the object is created.
     */
    private final AtomicInteger arg$1;
    private final int arg$2;
    private final RecommendationHandler.SyncServerCallback arg$3;

    private SkinCare3RecommendationHandler$$Lambda$64(AtomicInteger atomicInteger, int i, RecommendationHandler.SyncServerCallback syncServerCallback) {
        this.arg$1 = atomicInteger;
        this.arg$2 = i;
        this.arg$3 = syncServerCallback;
    }

    public static Consumer lambdaFactory$(AtomicInteger atomicInteger, int i, RecommendationHandler.SyncServerCallback syncServerCallback) {
        return new SkinCare3RecommendationHandler$$Lambda$64(atomicInteger, i, syncServerCallback);
    }

    @Override
    public void accept(Object obj) throws Exception {
        // An item that is not a File fails this cast before the helper runs.
        SkinCare3RecommendationHandler.access$48200(this.arg$1, this.arg$2, this.arg$3, (File) obj);
    }
}
