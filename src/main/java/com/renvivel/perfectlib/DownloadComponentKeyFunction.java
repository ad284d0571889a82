/*
 * Stateless Guava Function mapping a SkuDataForProtocol.DownloadComponent to its getKey() value;
 * create always returns the same single instance.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.com.google.common.base.Function;

final class DownloadComponentKeyFunction implements Function
{
    private static final DownloadComponentKeyFunction INSTANCE = new DownloadComponentKeyFunction();

    private DownloadComponentKeyFunction()
    {
    }

    public static Function create()
    {
        return INSTANCE;
    }

    @Override
    public Object apply(final Object downloadComponent) {
        // Other input types throw ClassCastException.
        return ((SkuDataForProtocol.DownloadComponent) downloadComponent).getKey();
    }
}
