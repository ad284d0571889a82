/*
 * RxJava Function that maps a template name to the result of ContentPreloader.access$21800 for the
 * preloader captured at creation, so that step can sit in an operator chain.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Function;

final class ContentPreloaderFunction implements Function
{
    private final ContentPreloader preloader;

    private ContentPreloaderFunction(final ContentPreloader preloader)
    {
        this.preloader = preloader;
    }

    public static Function create(final ContentPreloader preloader)
    {
        return new ContentPreloaderFunction(preloader);
    }

    @Override
    public Object apply(final Object templateName) throws Exception
    {
        // A non-String element fails this cast before the preloader is reached.
        return ContentPreloader.access$21800(preloader, (String) templateName);
    }
}
