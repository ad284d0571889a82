/*
 * Callable that captures one string and, when called, returns what ContentPreloader.access$51400
 * produces for it.
 */
package com.renvivel.perfectlib;

import java.util.concurrent.Callable;

final class StringCallable implements Callable
{
    private final String value;

    private StringCallable(final String value)
    {
        this.value = value;
    }

    public static Callable create(final String value)
    {
        return new StringCallable(value);
    }

    @Override
    public Object call() throws Exception {
        // Runs again on each call.
        return ContentPreloader.access$51400(value);
    }
}
