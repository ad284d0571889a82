/*
 * RxJava Predicate that keeps or drops a template name according to ContentPreloader.access$20800,
 * evaluated against the preloader captured at creation.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Predicate;

final class ContentPreloaderPredicate implements Predicate
{
    private final ContentPreloader preloader;

    private ContentPreloaderPredicate(final ContentPreloader preloader)
    {
        this.preloader = preloader;
    }

    public static Predicate create(final ContentPreloader preloader)
    {
        return new ContentPreloaderPredicate(preloader);
    }

    @Override
    public boolean test(final Object templateName) throws Exception
    {
        // Non-String elements throw ClassCastException here instead of being filtered out.
        return ContentPreloader.access$20800(preloader, (String) templateName);
    }
}
