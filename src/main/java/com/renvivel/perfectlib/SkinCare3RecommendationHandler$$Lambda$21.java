/*
 * RxJava Function that maps each incoming Map to the result of
 * SkinCare3RecommendationHandler.lambda$null$29. The handler also receives a cancel handle, a
 * boolean flag, a Multimap, a Map and a sync callback, all fixed when the object is built. These
 * five values are reused unchanged for every map, so the handler sees the same Multimap and Map
 * objects each time.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.internal.DownloadTaskCancelable;
import com.renvivel.thirdparty.com.google.common.collect.Multimap;
import com.renvivel.thirdparty.io.reactivex.functions.Function;

import java.util.Map;

final class SkinCare3RecommendationHandler$$Lambda$21 implements Function {
    private final DownloadTaskCancelable arg$1;
    private final boolean arg$2;
    private final Multimap arg$3;
    private final Map arg$4;
    private final RecommendationHandler.SyncServerCallback arg$5;

    private SkinCare3RecommendationHandler$$Lambda$21(DownloadTaskCancelable downloadTaskCancelable, boolean z, Multimap multimap, Map map, RecommendationHandler.SyncServerCallback syncServerCallback) {
        this.arg$1 = downloadTaskCancelable;
        this.arg$2 = z;
        this.arg$3 = multimap;
        this.arg$4 = map;
        this.arg$5 = syncServerCallback;
    }

    public static Function lambdaFactory$(DownloadTaskCancelable downloadTaskCancelable, boolean z, Multimap multimap, Map map, RecommendationHandler.SyncServerCallback syncServerCallback) {
        return new SkinCare3RecommendationHandler$$Lambda$21(downloadTaskCancelable, z, multimap, map, syncServerCallback);
    }

    @Override
    public Object apply(Object obj) throws Exception {
        // The incoming value is cast to Map and passed as the last argument.
        return SkinCare3RecommendationHandler.lambda$null$29(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, (Map) obj);
    }
}
