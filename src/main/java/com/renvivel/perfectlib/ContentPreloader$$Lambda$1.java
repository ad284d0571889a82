/*
 * Stateless Callable that reads System.nanoTime and returns the reading boxed as a Long;
 * lambdaFactory$ always hands out the one shared instance.
 */
package com.renvivel.perfectlib;

import java.util.concurrent.Callable;

final /* synthetic */ class ContentPreloader$$Lambda$1 implements Callable {
    private static final ContentPreloader$$Lambda$1 instance = new ContentPreloader$$Lambda$1();

    private ContentPreloader$$Lambda$1() {
    }

    public static Callable lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call() {
        return Long.valueOf(System.nanoTime());
    }
}
