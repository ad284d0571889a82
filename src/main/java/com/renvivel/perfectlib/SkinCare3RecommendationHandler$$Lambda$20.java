/*
 * Consumer of Map values that forwards each one to SkinCare3RecommendationHandler.lambda$null$28,
 * along with a List, a Map and a sync callback captured at creation.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Map;

final class SkinCare3RecommendationHandler$$Lambda$20 implements Consumer {
    private final List arg$1;
    private final Map arg$2;
    private final RecommendationHandler.SyncServerCallback arg$3;

    private SkinCare3RecommendationHandler$$Lambda$20(List list, Map map, RecommendationHandler.SyncServerCallback syncServerCallback) {
        this.arg$1 = list;
        this.arg$2 = map;
        this.arg$3 = syncServerCallback;
    }

    public static Consumer lambdaFactory$(List list, Map map, RecommendationHandler.SyncServerCallback syncServerCallback) {
        return new SkinCare3RecommendationHandler$$Lambda$20(list, map, syncServerCallback);
    }

    @Override
    public void accept(Object obj) throws Exception {
        // The captured list, map and callback come first and the incoming map last. A value that
        // is not a Map fails the cast with ClassCastException.
        SkinCare3RecommendationHandler.lambda$null$28(this.arg$1, this.arg$2, this.arg$3, (Map) obj);
    }
}
