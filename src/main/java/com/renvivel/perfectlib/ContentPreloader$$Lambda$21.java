/*
 * Stateless BiConsumer that takes a Set and a SkuVersions.SkuVersion and hands both to
 * ContentPreloader.access$47600; it returns nothing, so any effect lies in that method.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.BiConsumer;

import java.util.Set;

final /* synthetic */ class ContentPreloader$$Lambda$21 implements BiConsumer {
    private static final ContentPreloader$$Lambda$21 instance = new ContentPreloader$$Lambda$21();

    private ContentPreloader$$Lambda$21() {
    }

    public static BiConsumer lambdaFactory$() {
        return instance;
    }

    @Override
    public void accept(Object arg0, Object arg1) throws Exception {
        // Both casts must hold; an argument of the wrong type throws ClassCastException before the
        // delegate runs.
        ContentPreloader.access$47600((Set) arg0, (ContentPreloader.SkuVersions.SkuVersion) arg1);
    }
}
