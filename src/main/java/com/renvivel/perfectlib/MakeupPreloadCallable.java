/*
 * Deferred Callable that holds a preloader and one MakeupMetadata and runs
 * ContentPreloader.access$50000 on them only when call() is invoked, letting the caller choose the
 * thread.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.ph.database.ymk.makeup.MakeupMetadata;

import java.util.concurrent.Callable;

final class MakeupPreloadCallable implements Callable
{
    private final ContentPreloader preloader;
    private final MakeupMetadata makeup;

    private MakeupPreloadCallable(final ContentPreloader preloader, final MakeupMetadata makeup)
    {
        this.preloader = preloader;
        this.makeup = makeup;
    }

    public static Callable create(final ContentPreloader preloader, final MakeupMetadata makeup)
    {
        return new MakeupPreloadCallable(preloader, makeup);
    }

    @Override
    public Object call() throws Exception
    {
        // Each call repeats the work; nothing is cached here.
        return ContentPreloader.access$50000(preloader, makeup);
    }
}
