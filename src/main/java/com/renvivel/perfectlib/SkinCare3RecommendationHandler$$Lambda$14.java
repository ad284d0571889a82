/*
 * Stateless Consumer that casts each value to Throwable and passes it to
 * SkinCare3RecommendationHandler.lambda$null$16.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

final class SkinCare3RecommendationHandler$$Lambda$14 implements Consumer {
    /**
     * Because nothing is captured, one shared instance is built once and lambdaFactory$ always
     * returns it.
     */
    private static final SkinCare3RecommendationHandler$$Lambda$14 instance = new SkinCare3RecommendationHandler$$Lambda$14();

    private SkinCare3RecommendationHandler$$Lambda$14() {
    }

    public static Consumer lambdaFactory$() {
        return instance;
    }

    @Override
    public void accept(Object obj) throws Exception {
        SkinCare3RecommendationHandler.lambda$null$16((Throwable) obj);
    }
}
