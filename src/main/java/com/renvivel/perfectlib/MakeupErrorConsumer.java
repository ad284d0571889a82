/*
 * RxJava Consumer for error notifications: each Throwable is passed with the captured preloader
 * and MakeupMetadata to ContentPreloader.access$50200, and nothing is returned to the stream.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.ph.database.ymk.makeup.MakeupMetadata;
import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

final class MakeupErrorConsumer implements Consumer
{
    private final ContentPreloader preloader;
    private final MakeupMetadata makeup;

    private MakeupErrorConsumer(final ContentPreloader preloader, final MakeupMetadata makeup)
    {
        this.preloader = preloader;
        this.makeup = makeup;
    }

    public static Consumer create(final ContentPreloader preloader, final MakeupMetadata makeup)
    {
        return new MakeupErrorConsumer(preloader, makeup);
    }

    @Override
    public void accept(final Object error) throws Exception
    {
        // Exceptions thrown by the delegate propagate out of accept.
        ContentPreloader.access$50200(preloader, makeup, (Throwable) error);
    }
}
