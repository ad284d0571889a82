/*
 * Callable over a single string that returns SkinCare3RecommendationHandler.lambda$null$46 applied
 * to it, running the handler only when call() is invoked.
 */
package com.renvivel.perfectlib;

import java.util.concurrent.Callable;

final class SkinCare3RecommendationHandler$$Lambda$33 implements Callable {
    private final String arg$1;

    private SkinCare3RecommendationHandler$$Lambda$33(String str) {
        this.arg$1 = str;
    }

    public static Callable lambdaFactory$(String str) {
        return new SkinCare3RecommendationHandler$$Lambda$33(str);
    }

    @Override
    public Object call() throws Exception {
        return SkinCare3RecommendationHandler.lambda$null$46(this.arg$1);
    }
}
