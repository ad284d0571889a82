/*
 * Callable bound to a single ContentPreloader; each call passes that instance to
 * ContentPreloader.access$49000 and returns the result.
 */
package com.renvivel.perfectlib;

import java.util.concurrent.Callable;

final /* synthetic */ class ContentPreloader$$Lambda$29 implements Callable {
    /**
     * Set once in the constructor and reused by every call.
     */
    private final ContentPreloader arg$1;

    private ContentPreloader$$Lambda$29(ContentPreloader contentPreloader) {
        this.arg$1 = contentPreloader;
    }

    /**
     * Creates a new object on each call.
     */
    public static Callable lambdaFactory$(ContentPreloader contentPreloader) {
        return new ContentPreloader$$Lambda$29(contentPreloader);
    }

    @Override
    public Object call() throws Exception {
        return ContentPreloader.access$49000(this.arg$1);
    }
}
