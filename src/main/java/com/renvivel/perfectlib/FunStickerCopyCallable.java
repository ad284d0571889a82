/*
 * Deferred Callable that captures a preloader, a name, a fun-sticker template and a destination
 * folder, and only on call() runs ContentPreloader.access$39600 with them, so the work happens on
 * whatever thread or scheduler invokes it rather than at creation.
 */
package com.renvivel.perfectlib;

import java.io.File;
import java.util.concurrent.Callable;

final class FunStickerCopyCallable implements Callable
{
    private final ContentPreloader preloader;
    private final String name;
    private final ContentPreloader.FunStickerMetadata.Template template;
    private final File destFolder;

    private FunStickerCopyCallable(final ContentPreloader preloader, final String name, final ContentPreloader.FunStickerMetadata.Template template, final File destFolder)
    {
        this.preloader = preloader;
        this.name = name;
        this.template = template;
        this.destFolder = destFolder;
    }

    public static Callable create(final ContentPreloader preloader, final String name, final ContentPreloader.FunStickerMetadata.Template template, final File destFolder)
    {
        return new FunStickerCopyCallable(preloader, name, template, destFolder);
    }

    @Override
    public Object call() throws Exception
    {
        // Exceptions from the delegate propagate out of call unchanged.
        return ContentPreloader.access$39600(preloader, name, template, destFolder);
    }
}
