/*
 * BiConsumer that casts its first argument to ConcurrentHashMap and its second to
 * SkinCareProductTask.ProductInfo, then passes both to
 * SkinCare3RecommendationHandler.lambda$reloadProducts$36.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.skincare.SkinCareProductTask;
import com.renvivel.thirdparty.io.reactivex.functions.BiConsumer;

import java.util.concurrent.ConcurrentHashMap;

final class SkinCare3RecommendationHandler$$Lambda$26 implements BiConsumer {
    private static final SkinCare3RecommendationHandler$$Lambda$26 instance = new SkinCare3RecommendationHandler$$Lambda$26();

    private SkinCare3RecommendationHandler$$Lambda$26() {
    }

    public static BiConsumer lambdaFactory$() {
        return instance;
    }

    @Override
    public void accept(Object obj, Object obj2) throws Exception {
        // The argument order matters, since swapping the two values makes the casts throw
        // ClassCastException. Nothing is captured, so lambdaFactory$ always returns the same
        // instance.
        SkinCare3RecommendationHandler.lambda$reloadProducts$36((ConcurrentHashMap) obj, (SkinCareProductTask.ProductInfo) obj2);
    }
}
