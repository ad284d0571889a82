/*
 * Callable bound to a single ContentPreloader; each call passes that instance to
 * ContentPreloader.access$35200 and returns the result.
 */
package com.renvivel.perfectlib;

import java.util.concurrent.Callable;

final /* synthetic */ class ContentPreloader$$Lambda$12 implements Callable {
    /**
     * Set once in the constructor, so every call on this object works on the same preloader.
     */
    private final ContentPreloader arg$1;

    private ContentPreloader$$Lambda$12(ContentPreloader contentPreloader) {
        this.arg$1 = contentPreloader;
    }

    /**
     * Builds a new object on each call, unlike the stateless singletons.
     */
    public static Callable lambdaFactory$(ContentPreloader contentPreloader) {
        return new ContentPreloader$$Lambda$12(contentPreloader);
    }

    @Override
    public Object call() throws Exception {
        return ContentPreloader.access$35200(this.arg$1);
    }
}
