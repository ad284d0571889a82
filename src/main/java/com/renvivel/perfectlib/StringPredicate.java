/*
 * Stateless RxJava Predicate, shared as one instance, that keeps or drops each String according to
 * ContentPreloader.access$18300.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Predicate;

final class StringPredicate implements Predicate
{
    private static final StringPredicate INSTANCE = new StringPredicate();

    private StringPredicate()
    {
    }

    public static Predicate create()
    {
        return INSTANCE;
    }

    @Override
    public boolean test(final Object value) throws Exception
    {
        // Non-String elements throw instead of being dropped.
        return ContentPreloader.access$18300((String) value);
    }
}
