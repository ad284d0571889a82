/*
 * Consumer of Map values that calls SkinCare3RecommendationHandler.lambda$null$32 with an
 * AtomicReference, a Map, a List and a Multimap captured at creation, followed by the incoming
 * map.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.com.google.common.collect.Multimap;
import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class SkinCare3RecommendationHandler$$Lambda$22 implements Consumer {
    /**
     * Stored by reference, so whatever the handler sets in this AtomicReference stays readable
     * after accept returns by any other code holding the same object.
     */
    private final AtomicReference arg$1;
    private final Map arg$2;
    private final List arg$3;
    private final Multimap arg$4;

    private SkinCare3RecommendationHandler$$Lambda$22(AtomicReference atomicReference, Map map, List list, Multimap multimap) {
        this.arg$1 = atomicReference;
        this.arg$2 = map;
        this.arg$3 = list;
        this.arg$4 = multimap;
    }

    public static Consumer lambdaFactory$(AtomicReference atomicReference, Map map, List list, Multimap multimap) {
        return new SkinCare3RecommendationHandler$$Lambda$22(atomicReference, map, list, multimap);
    }

    @Override
    public void accept(Object obj) throws Exception {
        SkinCare3RecommendationHandler.lambda$null$32(this.arg$1, this.arg$2, this.arg$3, this.arg$4, (Map) obj);
    }
}
