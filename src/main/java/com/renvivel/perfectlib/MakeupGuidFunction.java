/*
 * Stateless Guava Function, shared as one instance, that maps each MakeupMetadata to the value
 * ContentPreloader.access$49400 computes for it.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.ph.database.ymk.makeup.MakeupMetadata;
import com.renvivel.thirdparty.com.google.common.base.Function;

final class MakeupGuidFunction implements Function
{
    private static final MakeupGuidFunction INSTANCE = new MakeupGuidFunction();

    private MakeupGuidFunction()
    {
    }

    public static Function create()
    {
        return INSTANCE;
    }

    @Override
    public Object apply(final Object input) {
        // Other input types fail the cast.
        return ContentPreloader.access$49400((MakeupMetadata) input);
    }
}
