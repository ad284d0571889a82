/*
 * Callable that captures both a ContentPreloader and one SkuData record, then on each call returns
 * what ContentPreloader.access$48700 produces for that pair.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.ph.database.ymk.sku.SkuData;

import java.util.concurrent.Callable;

final /* synthetic */ class ContentPreloader$$Lambda$28 implements Callable {
    /**
     * Both fields are fixed at construction, so every call on this object works on the same
     * preloader and record.
     */
    private final ContentPreloader arg$1;
    private final SkuData arg$2;

    private ContentPreloader$$Lambda$28(ContentPreloader contentPreloader, SkuData skuData) {
        this.arg$1 = contentPreloader;
        this.arg$2 = skuData;
    }

    /**
     * Builds a new object for each preloader and record pair.
     */
    public static Callable lambdaFactory$(ContentPreloader contentPreloader, SkuData skuData) {
        return new ContentPreloader$$Lambda$28(contentPreloader, skuData);
    }

    @Override
    public Object call() throws Exception {
        return ContentPreloader.access$48700(this.arg$1, this.arg$2);
    }
}
