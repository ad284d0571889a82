/*
 * RxJava Function that maps an error raised for a remote URL to the value
 * ContentPreloader.access$30800 returns for the captured preloader and URL.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Function;

final class SkuErrorFunction implements Function
{
    private final ContentPreloader preloader;
    private final String remoteUrl;

    private SkuErrorFunction(final ContentPreloader preloader, final String remoteUrl)
    {
        this.preloader = preloader;
        this.remoteUrl = remoteUrl;
    }

    public static Function create(final ContentPreloader preloader, final String remoteUrl)
    {
        return new SkuErrorFunction(preloader, remoteUrl);
    }

    @Override
    public Object apply(final Object error) throws Exception
    {
        // The element must be a Throwable, so this fits error operators only.
        return ContentPreloader.access$30800(preloader, remoteUrl, (Throwable) error);
    }
}
