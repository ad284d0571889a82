/*
 * Callable that captures one String and on each call returns what the static
 * ContentPreloader.access$51100 produces for it.
 */
package com.renvivel.perfectlib;

import java.util.concurrent.Callable;

final /* synthetic */ class ContentPreloader$$Lambda$43 implements Callable {
    private final String arg$1;

    private ContentPreloader$$Lambda$43(String str) {
        this.arg$1 = str;
    }

    /**
     * Builds a new object per string, so each Callable keeps its own value.
     */
    public static Callable lambdaFactory$(String str) {
        return new ContentPreloader$$Lambda$43(str);
    }

    @Override
    public Object call() throws Exception {
        return ContentPreloader.access$51100(this.arg$1);
    }
}
