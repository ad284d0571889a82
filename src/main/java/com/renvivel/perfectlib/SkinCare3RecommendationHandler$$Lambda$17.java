/*
 * Stateless Consumer that casts each value to List and hands it to
 * SkinCare3RecommendationHandler.lambda$null$21.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

import java.util.List;

final class SkinCare3RecommendationHandler$$Lambda$17 implements Consumer {
    /**
     * Because it captures nothing, the class keeps one shared instance, which lambdaFactory$
     * returns on every call.
     */
    private static final SkinCare3RecommendationHandler$$Lambda$17 instance = new SkinCare3RecommendationHandler$$Lambda$17();

    private SkinCare3RecommendationHandler$$Lambda$17() {
    }

    public static Consumer lambdaFactory$() {
        return instance;
    }

    @Override
    public void accept(Object obj) throws Exception {
        SkinCare3RecommendationHandler.lambda$null$21((List) obj);
    }
}
