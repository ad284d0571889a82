/*
 * Adapts the captured ContentPreloader to SkuDataForProtocol.ExtraInfoImageProcessor, forwarding
 * each pair of strings to ContentPreloader.access$48800.
 */
package com.renvivel.perfectlib;

final class ExtraInfoProcessorLambda implements SkuDataForProtocol.ExtraInfoImageProcessor
{
    private final ContentPreloader preloader;

    private ExtraInfoProcessorLambda(final ContentPreloader preloader)
    {
        this.preloader = preloader;
    }

    public static SkuDataForProtocol.ExtraInfoImageProcessor create(final ContentPreloader preloader)
    {
        return new ExtraInfoProcessorLambda(preloader);
    }

    @Override
    public void process(final String string, final String string1)
    {
        // Both strings pass through unchanged and in the same order.
        ContentPreloader.access$48800(preloader, string, string1);
    }
}
