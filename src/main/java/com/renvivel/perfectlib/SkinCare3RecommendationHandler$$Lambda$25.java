/*
 * Stateless Function that casts each value to RequestTask.Response and returns the result of
 * SkinCare3RecommendationHandler.lambda$null$35 for it.
 */
package com.renvivel.perfectlib;

import com.renvivel.common.network.RequestTask;
import com.renvivel.thirdparty.io.reactivex.functions.Function;

final class SkinCare3RecommendationHandler$$Lambda$25 implements Function {
    /**
     * Capturing nothing, the class builds one instance once, and lambdaFactory$ returns that same
     * object every time.
     */
    private static final SkinCare3RecommendationHandler$$Lambda$25 instance = new SkinCare3RecommendationHandler$$Lambda$25();

    private SkinCare3RecommendationHandler$$Lambda$25() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    @Override
    public Object apply(Object obj) throws Exception {
        return SkinCare3RecommendationHandler.lambda$null$35((RequestTask.Response) obj);
    }
}
