/*
 * RxJava Function that maps a Throwable for one SkuData to the result of
 * ContentPreloader.access$48300 with the captured preloader and SKU.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.ph.database.ymk.sku.SkuData;
import com.renvivel.thirdparty.io.reactivex.functions.Function;

final class SkuErrorHandler implements Function
{
    private final ContentPreloader preloader;
    private final SkuData sku;

    private SkuErrorHandler(final ContentPreloader preloader, final SkuData sku)
    {
        this.preloader = preloader;
        this.sku = sku;
    }

    public static Function create(final ContentPreloader preloader, final SkuData sku)
    {
        return new SkuErrorHandler(preloader, sku);
    }

    @Override
    public Object apply(final Object error) throws Exception
    {
        // Non-Throwable inputs fail the cast here.
        return ContentPreloader.access$48300(preloader, sku, (Throwable) error);
    }
}
