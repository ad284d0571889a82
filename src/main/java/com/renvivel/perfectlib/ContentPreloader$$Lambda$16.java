/*
 * Stateless Function that maps a Throwable to the value ContentPreloader.access$44600 returns for
 * it; lambdaFactory$ always returns the same shared instance.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Function;

final /* synthetic */ class ContentPreloader$$Lambda$16 implements Function {
    private static final ContentPreloader$$Lambda$16 instance = new ContentPreloader$$Lambda$16();

    private ContentPreloader$$Lambda$16() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    @Override
    public Object apply(Object arg0) throws Exception {
        // An argument that is not a Throwable fails this cast with ClassCastException.
        return ContentPreloader.access$44600((Throwable) arg0);
    }
}
