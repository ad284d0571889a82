/*
 * RxJava Function that maps a Throwable, together with a message captured at creation, to the
 * result of ContentPreloader.access$51300.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Function;

final class StringErrorHandler implements Function
{
    private final String message;

    private StringErrorHandler(final String msg)
    {
        message = msg;
    }

    public static Function create(final String msg)
    {
        return new StringErrorHandler(msg);
    }

    @Override
    public Object apply(final Object error) throws Exception
    {
        // Non-Throwable inputs fail the cast.
        return ContentPreloader.access$51300(message, (Throwable) error);
    }
}
