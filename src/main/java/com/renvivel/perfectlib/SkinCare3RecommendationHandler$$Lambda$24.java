/*
 * Stateless Function that casts each value to List and returns whatever
 * SkinCare3RecommendationHandler.lambda$null$34 returns for it.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Function;

import java.util.List;

final class SkinCare3RecommendationHandler$$Lambda$24 implements Function {
    /**
     * One shared instance serves every caller, since there is no captured state to differ between
     * them.
     */
    private static final SkinCare3RecommendationHandler$$Lambda$24 instance = new SkinCare3RecommendationHandler$$Lambda$24();

    private SkinCare3RecommendationHandler$$Lambda$24() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    @Override
    public Object apply(Object obj) throws Exception {
        return SkinCare3RecommendationHandler.lambda$null$34((List) obj);
    }
}
