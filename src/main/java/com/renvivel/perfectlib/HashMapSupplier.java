/*
 * Shared Callable that yields a fresh, empty HashMap on each call, for use as an initial container
 * such as the one a collect step fills.
 */
package com.renvivel.perfectlib;

import java.util.HashMap;
import java.util.concurrent.Callable;

final class HashMapSupplier implements Callable
{
    private static final HashMapSupplier INSTANCE = new HashMapSupplier();

    private HashMapSupplier()
    {
    }

    public static Callable create()
    {
        return INSTANCE;
    }

    @Override
    public Object call()
    {
        return new HashMap<>();
    }
}
