/*
 * Callable that captures a File, not a preloader, and on each call returns what the static
 * ContentPreloader.access$51000 produces for that file.
 */
package com.renvivel.perfectlib;

import java.io.File;
import java.util.concurrent.Callable;

final /* synthetic */ class ContentPreloader$$Lambda$42 implements Callable {
    private final File arg$1;

    private ContentPreloader$$Lambda$42(File file) {
        this.arg$1 = file;
    }

    /**
     * Builds a new object for each file given.
     */
    public static Callable lambdaFactory$(File file) {
        return new ContentPreloader$$Lambda$42(file);
    }

    @Override
    public Object call() throws Exception {
        return ContentPreloader.access$51000(this.arg$1);
    }
}
