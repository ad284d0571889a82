/*
 * RxJava Function that passes a List of components and the SkuMetadataParser captured at creation
 * to ContentPreloader.access$48000, returning its result.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.sku.SkuMetadataParser;
import com.renvivel.thirdparty.io.reactivex.functions.Function;

import java.util.List;

final class SkuMetadataFunction implements Function
{
    private final SkuMetadataParser skuMetadataParser;

    private SkuMetadataFunction(final SkuMetadataParser parser)
    {
        skuMetadataParser = parser;
    }

    public static Function create(final SkuMetadataParser parser)
    {
        return new SkuMetadataFunction(parser);
    }

    @Override
    public Object apply(final Object components) throws Exception
    {
        // Any List implementation is accepted; non-List elements fail the cast.
        return ContentPreloader.access$48000(skuMetadataParser, (List) components);
    }
}
