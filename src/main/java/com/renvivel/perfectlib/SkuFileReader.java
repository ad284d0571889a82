/*
 * Stateless RxJava Function, shared as one instance, that maps a file path string to the result of
 * ContentPreloader.access$17700.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Function;

final class SkuFileReader implements Function
{
    private static final SkuFileReader INSTANCE = new SkuFileReader();

    private SkuFileReader()
    {
    }

    public static Function create()
    {
        return INSTANCE;
    }

    @Override
    public Object apply(final Object filepath) throws Exception
    {
        // Non-String inputs fail the cast.
        return ContentPreloader.access$17700((String) filepath);
    }
}
