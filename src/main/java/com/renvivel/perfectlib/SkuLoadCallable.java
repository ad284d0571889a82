/*
 * Deferred Callable that captures a preloader and a remote URL and runs
 * ContentPreloader.access$23200 with them only when call() is invoked.
 */
package com.renvivel.perfectlib;

import java.util.concurrent.Callable;

final class SkuLoadCallable implements Callable
{
    private final ContentPreloader preloader;
    private final String remoteUrl;

    private SkuLoadCallable(final ContentPreloader preloader, final String remoteUrl)
    {
        this.preloader = preloader;
        this.remoteUrl = remoteUrl;
    }

    public static Callable create(final ContentPreloader preloader, final String remoteUrl)
    {
        return new SkuLoadCallable(preloader, remoteUrl);
    }

    @Override
    public Object call() throws Exception
    {
        // Every call repeats the delegate; no result is cached.
        return ContentPreloader.access$23200(preloader, remoteUrl);
    }
}
