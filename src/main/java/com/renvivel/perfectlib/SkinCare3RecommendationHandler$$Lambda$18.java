/*
 * Stateless Consumer that casts each value to Throwable and hands it to
 * SkinCare3RecommendationHandler.lambda$null$22.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

final class SkinCare3RecommendationHandler$$Lambda$18 implements Consumer {
    /**
     * With no captured state, one instance is created once and lambdaFactory$ always returns it.
     */
    private static final SkinCare3RecommendationHandler$$Lambda$18 instance = new SkinCare3RecommendationHandler$$Lambda$18();

    private SkinCare3RecommendationHandler$$Lambda$18() {
    }

    public static Consumer lambdaFactory$() {
        return instance;
    }

    @Override
    public void accept(Object obj) throws Exception {
        SkinCare3RecommendationHandler.lambda$null$22((Throwable) obj);
    }
}
