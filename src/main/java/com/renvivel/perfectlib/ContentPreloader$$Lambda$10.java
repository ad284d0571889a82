/*
 * Stateless Function that maps a Throwable to whatever ContentPreloader.access$32400 returns for
 * it; lambdaFactory$ always hands out the same shared instance.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Function;

final /* synthetic */ class ContentPreloader$$Lambda$10 implements Function {
    private static final ContentPreloader$$Lambda$10 instance = new ContentPreloader$$Lambda$10();

    private ContentPreloader$$Lambda$10() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    @Override
    public Object apply(Object arg0) throws Exception {
        // An argument that is not a Throwable fails this cast with ClassCastException.
        return ContentPreloader.access$32400((Throwable) arg0);
    }
}
