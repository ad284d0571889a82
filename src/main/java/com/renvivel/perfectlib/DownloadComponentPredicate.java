/*
 * Stateless Guava Predicate, handed out as one shared instance, that decides for each
 * SkuDataForProtocol.DownloadComponent by calling ContentPreloader.access$48900.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.com.google.common.base.Predicate;

final class DownloadComponentPredicate implements Predicate
{
    private static final DownloadComponentPredicate INSTANCE = new DownloadComponentPredicate();

    private DownloadComponentPredicate()
    {
    }

    public static Predicate create()
    {
        return INSTANCE;
    }

    @Override
    public boolean apply(final Object downloadComponent) {
        // No preloader is captured, so the result depends only on the component.
        return ContentPreloader.access$48900((SkuDataForProtocol.DownloadComponent) downloadComponent);
    }
}
