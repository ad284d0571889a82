/*
 * RxJava Function that maps an error for one MakeupMetadata to the value
 * ContentPreloader.access$50400 returns for the captured preloader and makeup.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.ph.database.ymk.makeup.MakeupMetadata;
import com.renvivel.thirdparty.io.reactivex.functions.Function;

final class MakeupErrorHandler implements Function
{
    private final ContentPreloader preloader;
    private final MakeupMetadata makeup;

    private MakeupErrorHandler(final ContentPreloader preloader, final MakeupMetadata makeup)
    {
        this.preloader = preloader;
        this.makeup = makeup;
    }

    public static Function create(final ContentPreloader preloader, final MakeupMetadata makeup)
    {
        return new MakeupErrorHandler(preloader, makeup);
    }

    @Override
    public Object apply(final Object error) throws Exception
    {
        // Unlike MakeupErrorConsumer, the delegate's result is returned, so it can continue the
        // stream.
        return ContentPreloader.access$50400(preloader, makeup, (Throwable) error);
    }
}
