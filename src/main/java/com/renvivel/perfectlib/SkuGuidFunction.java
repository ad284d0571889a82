/*
 * Stateless Guava Function, shared as one instance, mapping each SkuData to the value
 * ContentPreloader.access$47800 computes for it.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.ph.database.ymk.sku.SkuData;
import com.renvivel.thirdparty.com.google.common.base.Function;

final class SkuGuidFunction implements Function
{
    private static final SkuGuidFunction INSTANCE = new SkuGuidFunction();

    private SkuGuidFunction()
    {
    }

    public static Function create()
    {
        return INSTANCE;
    }

    @Override
    public Object apply(final Object input) {
        // Other input types fail the cast.
        return ContentPreloader.access$47800((SkuData) input);
    }
}
