/*
 * Callable that captures one string and defers ContentPreloader.access$51500 on it until call(),
 * so the work runs on the invoking thread.
 */
package com.renvivel.perfectlib;

import java.util.concurrent.Callable;

final class StringLoadCallable implements Callable
{
    private final String value;

    private StringLoadCallable(final String value)
    {
        this.value = value;
    }

    public static Callable create(final String value)
    {
        return new StringLoadCallable(value);
    }

    @Override
    public Object call() throws Exception
    {
        return ContentPreloader.access$51500(value);
    }
}
