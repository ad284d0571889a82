package com.renvivel.perfectlib;

import com.renvivel.perfectlib.ymk.model.SkuBeautyMode;
import com.renvivel.thirdparty.io.reactivex.functions.Predicate;

/**
 * Stateless filter over SkuBeautyMode.FeatureType values; only those for which access$50800
 * returns true pass on.
 */
final /* synthetic */ class ContentPreloader$$Lambda$39 implements Predicate {
    private static final ContentPreloader$$Lambda$39 instance = new ContentPreloader$$Lambda$39();

    private ContentPreloader$$Lambda$39() {
    }

    public static Predicate lambdaFactory$() {
        return instance;
    }

    @Override
    public boolean test(Object arg0) throws Exception {
        return ContentPreloader.access$50800((SkuBeautyMode.FeatureType) arg0);
    }
}
