/*
 * Bundles two maps, a list and a Multimap into an RxJava Action. Running it passes all four, in
 * the order they were captured, to SkinCare3RecommendationHandler.access$48400, and it does
 * nothing else.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.com.google.common.collect.Multimap;
import com.renvivel.thirdparty.io.reactivex.functions.Action;

import java.util.List;
import java.util.Map;

final /* synthetic */ class SkinCare3RecommendationHandler$$Lambda$63 implements Action {

    private final Map arg$1;
    private final Map arg$2;
    private final List arg$3;
    private final Multimap arg$4;

    private SkinCare3RecommendationHandler$$Lambda$63(Map map, Map map2, List list, Multimap multimap) {
        this.arg$1 = map;
        this.arg$2 = map2;
        this.arg$3 = list;
        this.arg$4 = multimap;
    }

    /**
     * Arguments must follow the helper's order. Swapping the two maps still compiles, but it
     * changes which map reaches which parameter.
     */
    public static Action lambdaFactory$(Map map, Map map2, List list, Multimap multimap) {
        return new SkinCare3RecommendationHandler$$Lambda$63(map, map2, list, multimap);
    }

    @Override
    public void run() throws Exception {
        SkinCare3RecommendationHandler.access$48400(this.arg$1, this.arg$2, this.arg$3, this.arg$4);
    }
}
