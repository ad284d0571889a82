/*
 * RxJava Function that maps an incoming List through SkinCare3RecommendationHandler.access$34400.
 * It supplies a DownloadTaskCancelable, a sync callback, a boolean flag and an AtomicReference
 * captured at creation.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.internal.DownloadTaskCancelable;
import com.renvivel.thirdparty.io.reactivex.functions.Function;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

final /* synthetic */ class SkinCare3RecommendationHandler$$Lambda$72 implements Function {

    private final DownloadTaskCancelable arg$1;
    private final RecommendationHandler.SyncServerCallback arg$2;
    private final boolean arg$3;
    /**
     * The AtomicReference is shared by reference, so any value stored in it is seen by every
     * holder of the same instance.
     */
    private final AtomicReference arg$4;

    private SkinCare3RecommendationHandler$$Lambda$72(DownloadTaskCancelable downloadTaskCancelable, RecommendationHandler.SyncServerCallback syncServerCallback, boolean flag, AtomicReference atomicReference) {
        this.arg$1 = downloadTaskCancelable;
        this.arg$2 = syncServerCallback;
        // The flag is a primitive copied at creation, so later changes to the caller's variable do
        // not reach this object.
        this.arg$3 = flag;
        this.arg$4 = atomicReference;
    }

    public static Function lambdaFactory$(DownloadTaskCancelable downloadTaskCancelable, RecommendationHandler.SyncServerCallback syncServerCallback, boolean flag, AtomicReference atomicReference) {
        return new SkinCare3RecommendationHandler$$Lambda$72(downloadTaskCancelable, syncServerCallback, flag, atomicReference);
    }

    @Override
    public Object apply(Object obj) throws Exception {
        // A non-List item throws ClassCastException here. The list is passed last, after the four
        // captured values.
        return SkinCare3RecommendationHandler.access$34400(this.arg$1, this.arg$2, this.arg$3, this.arg$4, (List) obj);
    }
}
