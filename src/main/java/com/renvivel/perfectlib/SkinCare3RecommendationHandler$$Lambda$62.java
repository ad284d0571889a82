/*
 * Wraps a captured Map as an RxJava Function. Each incoming Map is passed to
 * SkinCare3RecommendationHandler.access$49100, with the captured map first and the incoming one
 * second.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Function;

import java.util.Map;

final /* synthetic */ class SkinCare3RecommendationHandler$$Lambda$62 implements Function {

    private final Map arg$1;

    private SkinCare3RecommendationHandler$$Lambda$62(Map map) {
        this.arg$1 = map;
    }

    public static Function lambdaFactory$(Map map) {
        return new SkinCare3RecommendationHandler$$Lambda$62(map);
    }

    @Override
    public Object apply(Object obj) throws Exception {
        // A stream item that is not a Map makes this cast throw ClassCastException.
        return SkinCare3RecommendationHandler.access$49100(this.arg$1, (Map) obj);
    }
}
