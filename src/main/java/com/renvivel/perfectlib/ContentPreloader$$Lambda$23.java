/*
 * Stateless Predicate over SkuData records that returns the verdict of the static
 * ContentPreloader.access$48100 for each one; lambdaFactory$ shares a single instance.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.ph.database.ymk.sku.SkuData;
import com.renvivel.thirdparty.io.reactivex.functions.Predicate;

final /* synthetic */ class ContentPreloader$$Lambda$23 implements Predicate {
    private static final ContentPreloader$$Lambda$23 instance = new ContentPreloader$$Lambda$23();

    private ContentPreloader$$Lambda$23() {
    }

    public static Predicate lambdaFactory$() {
        return instance;
    }

    @Override
    public boolean test(Object arg0) throws Exception {
        // A non-SkuData argument fails this cast with ClassCastException.
        return ContentPreloader.access$48100((SkuData) arg0);
    }
}
