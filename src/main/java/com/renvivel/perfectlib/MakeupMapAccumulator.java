/*
 * Stateless RxJava BiConsumer, shared as one instance, that passes a Map and each MakeupMetadata
 * to ContentPreloader.access$49600.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.ph.database.ymk.makeup.MakeupMetadata;
import com.renvivel.thirdparty.io.reactivex.functions.BiConsumer;

import java.util.Map;

final class MakeupMapAccumulator implements BiConsumer
{
    private static final MakeupMapAccumulator INSTANCE = new MakeupMapAccumulator();

    private MakeupMapAccumulator()
    {
    }

    public static BiConsumer create()
    {
        return INSTANCE;
    }

    @Override
    public void accept(final Object map, final Object m) throws Exception
    {
        // The first argument must be the Map and the second the element; swapping them fails the
        // casts.
        ContentPreloader.access$49600((Map) map, (MakeupMetadata) m);
    }
}
