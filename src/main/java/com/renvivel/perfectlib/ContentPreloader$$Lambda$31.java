/*
 * Stateless Callable that returns a new, empty raw HashSet on every call, so callers never share a
 * set even though they share the Callable.
 */
package com.renvivel.perfectlib;

import java.util.HashSet;
import java.util.concurrent.Callable;

final /* synthetic */ class ContentPreloader$$Lambda$31 implements Callable {
    private static final ContentPreloader$$Lambda$31 instance = new ContentPreloader$$Lambda$31();

    private ContentPreloader$$Lambda$31() {
    }

    public static Callable lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call() {
        return new HashSet();
    }
}
