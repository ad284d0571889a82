/*
 * Stateless Guava Function, not the RxJava one, that casts each value to SkinCareRecord and
 * returns SkinCare3RecommendationHandler.lambda$null$38 of it.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.ph.database.ymk.skincare.SkinCareRecord;
import com.renvivel.thirdparty.com.google.common.base.Function;

final class SkinCare3RecommendationHandler$$Lambda$28 implements Function {
    private static final SkinCare3RecommendationHandler$$Lambda$28 instance = new SkinCare3RecommendationHandler$$Lambda$28();

    private SkinCare3RecommendationHandler$$Lambda$28() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    @Override
    public Object apply(Object obj) {
        return SkinCare3RecommendationHandler.lambda$null$38((SkinCareRecord) obj);
    }
}
