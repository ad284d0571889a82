/*
 * Function bound to a ContentPreloader that maps each SkuData record to the result of
 * ContentPreloader.access$48200, which receives both the preloader and the record.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.ph.database.ymk.sku.SkuData;
import com.renvivel.thirdparty.io.reactivex.functions.Function;

final /* synthetic */ class ContentPreloader$$Lambda$24 implements Function {
    private final ContentPreloader arg$1;

    private ContentPreloader$$Lambda$24(ContentPreloader contentPreloader) {
        this.arg$1 = contentPreloader;
    }

    /**
     * Each call creates a new function bound to the given preloader.
     */
    public static Function lambdaFactory$(ContentPreloader contentPreloader) {
        return new ContentPreloader$$Lambda$24(contentPreloader);
    }

    @Override
    public Object apply(Object arg0) throws Exception {
        // An argument that is not SkuData throws ClassCastException here.
        return ContentPreloader.access$48200(this.arg$1, (SkuData) arg0);
    }
}
