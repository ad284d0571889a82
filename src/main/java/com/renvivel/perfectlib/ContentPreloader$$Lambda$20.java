/*
 * Stateless Callable that returns a new, empty raw HashSet on every call, so each caller gets its
 * own mutable set even though the Callable is shared.
 */
package com.renvivel.perfectlib;

import java.util.HashSet;
import java.util.concurrent.Callable;

final /* synthetic */ class ContentPreloader$$Lambda$20 implements Callable {
    private static final ContentPreloader$$Lambda$20 instance = new ContentPreloader$$Lambda$20();

    private ContentPreloader$$Lambda$20() {
    }

    public static Callable lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call() {
        return new HashSet();
    }
}
