/*
 * RxJava Function used as an error mapper: it hands the caught Throwable, plus the preloader,
 * destination folder and name captured at creation, to ContentPreloader.access$42500 and returns
 * its result.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Function;

import java.io.File;

final class CopyErrorHandler implements Function
{
    private final ContentPreloader preloader;
    private final File destFolder;
    private final String name;

    private CopyErrorHandler(final ContentPreloader preloader, final File destFolder, final String name)
    {
        this.preloader = preloader;
        this.destFolder = destFolder;
        this.name = name;
    }

    public static Function create(final ContentPreloader preloader, final File destFolder, final String name)
    {
        return new CopyErrorHandler(preloader, destFolder, name);
    }

    @Override
    public Object apply(final Object error) throws Exception
    {
        // The element is cast to Throwable, so this fits only error-handling operators.
        return ContentPreloader.access$42500(preloader, destFolder, name, (Throwable) error);
    }
}
