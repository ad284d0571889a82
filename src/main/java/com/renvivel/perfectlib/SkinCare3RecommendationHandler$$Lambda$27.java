/*
 * Function that maps each Map to the result of SkinCare3RecommendationHandler.lambda$null$37,
 * passing an int fixed at creation as the first argument.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Function;

import java.util.Map;

final class SkinCare3RecommendationHandler$$Lambda$27 implements Function {
    private final int arg$1;

    private SkinCare3RecommendationHandler$$Lambda$27(int i) {
        this.arg$1 = i;
    }

    public static Function lambdaFactory$(int i) {
        // A new wrapper is built on each call because each one carries its own int.
        return new SkinCare3RecommendationHandler$$Lambda$27(i);
    }

    @Override
    public Object apply(Object obj) throws Exception {
        return SkinCare3RecommendationHandler.lambda$null$37(this.arg$1, (Map) obj);
    }
}
