/*
 * Callable that captures another Callable plus a String and on each call hands both to
 * ContentPreloader.access$51200.
 */
package com.renvivel.perfectlib;

import java.util.concurrent.Callable;

final /* synthetic */ class ContentPreloader$$Lambda$44 implements Callable {
    private final Callable arg$1;
    private final String arg$2;

    private ContentPreloader$$Lambda$44(Callable callable, String str) {
        this.arg$1 = callable;
        this.arg$2 = str;
    }

    public static Callable lambdaFactory$(Callable callable, String str) {
        return new ContentPreloader$$Lambda$44(callable, str);
    }

    @Override
    public Object call() throws Exception {
        // The inner Callable is passed on as an object and is not invoked here, so any call to it
        // is up to access$51200.
        return ContentPreloader.access$51200(this.arg$1, this.arg$2);
    }
}
