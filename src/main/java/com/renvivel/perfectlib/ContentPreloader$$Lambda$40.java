/*
 * Stateless Function that turns a SkuBeautyMode.FeatureType into its toString text; one shared
 * instance is returned because nothing is captured.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.ymk.model.SkuBeautyMode;
import com.renvivel.thirdparty.io.reactivex.functions.Function;

final /* synthetic */ class ContentPreloader$$Lambda$40 implements Function {
    private static final ContentPreloader$$Lambda$40 instance = new ContentPreloader$$Lambda$40();

    private ContentPreloader$$Lambda$40() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    @Override
    public Object apply(Object arg0) {
        // Declares no checked exception, but a null input throws NullPointerException at toString
        // and a wrong type throws ClassCastException.
        return ((SkuBeautyMode.FeatureType) arg0).toString();
    }
}
