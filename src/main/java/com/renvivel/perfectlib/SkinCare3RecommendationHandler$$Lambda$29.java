/*
 * Function that maps each Map.Entry to the result of
 * SkinCare3RecommendationHandler.lambda$null$39, passing a Multimap captured at creation before
 * the entry.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.com.google.common.collect.Multimap;
import com.renvivel.thirdparty.io.reactivex.functions.Function;

import java.util.Map;

final class SkinCare3RecommendationHandler$$Lambda$29 implements Function {
    private final Multimap arg$1;

    private SkinCare3RecommendationHandler$$Lambda$29(Multimap multimap) {
        // The Multimap is held by reference, so every apply call works on the same object.
        this.arg$1 = multimap;
    }

    public static Function lambdaFactory$(Multimap multimap) {
        return new SkinCare3RecommendationHandler$$Lambda$29(multimap);
    }

    @Override
    public Object apply(Object obj) throws Exception {
        return SkinCare3RecommendationHandler.lambda$null$39(this.arg$1, (Map.Entry) obj);
    }
}
