/*
 * Callable bound to a single ContentPreloader; each call passes that instance to
 * ContentPreloader.access$46700 and returns the result.
 */
package com.renvivel.perfectlib;

import java.util.concurrent.Callable;

final /* synthetic */ class ContentPreloader$$Lambda$18 implements Callable {
    /**
     * Fixed in the constructor, so repeated calls always act on the same preloader.
     */
    private final ContentPreloader arg$1;

    private ContentPreloader$$Lambda$18(ContentPreloader contentPreloader) {
        this.arg$1 = contentPreloader;
    }

    /**
     * Creates a new object on every call.
     */
    public static Callable lambdaFactory$(ContentPreloader contentPreloader) {
        return new ContentPreloader$$Lambda$18(contentPreloader);
    }

    @Override
    public Object call() throws Exception {
        return ContentPreloader.access$46700(this.arg$1);
    }
}
