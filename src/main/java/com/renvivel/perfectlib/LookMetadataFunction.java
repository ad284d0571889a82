/*
 * RxJava Function that passes a HashMap, together with the LookMetadataParser captured at
 * creation, to ContentPreloader.access$49700 and returns the result.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.ph.kernelctrl.networkmanager.task.LookMetadataParser;
import com.renvivel.thirdparty.io.reactivex.functions.Function;

import java.util.HashMap;

final class LookMetadataFunction implements Function
{
    private final LookMetadataParser parser;

    private LookMetadataFunction(final LookMetadataParser parser)
    {
        this.parser = parser;
    }

    public static Function create(final LookMetadataParser parser)
    {
        return new LookMetadataFunction(parser);
    }

    @Override
    public Object apply(final Object m) throws Exception
    {
        // The element must be a HashMap; a Map of another kind fails the cast.
        return ContentPreloader.access$49700(parser, (HashMap) m);
    }
}
