/*
 * Stateless Consumer that casts each value to Throwable and passes it to
 * SkinCare3RecommendationHandler.lambda$null$33.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

final class SkinCare3RecommendationHandler$$Lambda$23 implements Consumer {
    /**
     * Since nothing is captured, one instance is created once and reused by every lambdaFactory$
     * call.
     */
    private static final SkinCare3RecommendationHandler$$Lambda$23 instance = new SkinCare3RecommendationHandler$$Lambda$23();

    private SkinCare3RecommendationHandler$$Lambda$23() {
    }

    public static Consumer lambdaFactory$() {
        return instance;
    }

    @Override
    public void accept(Object obj) throws Exception {
        SkinCare3RecommendationHandler.lambda$null$33((Throwable) obj);
    }
}
