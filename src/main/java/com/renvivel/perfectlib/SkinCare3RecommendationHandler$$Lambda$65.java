/*
 * Runnable over the same kind of captured triple. On run it passes the AtomicInteger, the int and
 * the callback to SkinCare3RecommendationHandler.access$48300 and takes no stream item.
 */
package com.renvivel.perfectlib;

import java.util.concurrent.atomic.AtomicInteger;

final /* synthetic */ class SkinCare3RecommendationHandler$$Lambda$65 implements Runnable {

    /**
     * If the same AtomicInteger is passed to other objects, all of them read and update one value,
     * not copies.
     */
    private final AtomicInteger arg$1;
    private final int arg$2;
    private final RecommendationHandler.SyncServerCallback arg$3;

    private SkinCare3RecommendationHandler$$Lambda$65(AtomicInteger atomicInteger, int i, RecommendationHandler.SyncServerCallback syncServerCallback) {
        this.arg$1 = atomicInteger;
        this.arg$2 = i;
        this.arg$3 = syncServerCallback;
    }

    public static Runnable lambdaFactory$(AtomicInteger atomicInteger, int i, RecommendationHandler.SyncServerCallback syncServerCallback) {
        return new SkinCare3RecommendationHandler$$Lambda$65(atomicInteger, i, syncServerCallback);
    }

    @Override
    public void run() {
        SkinCare3RecommendationHandler.access$48300(this.arg$1, this.arg$2, this.arg$3);
    }
}
