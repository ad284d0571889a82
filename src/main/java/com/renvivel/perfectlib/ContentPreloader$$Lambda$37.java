/*
 * Stateless Function that maps a Throwable to what ContentPreloader.access$50600 returns for it;
 * lambdaFactory$ always hands out the same instance.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Function;

final /* synthetic */ class ContentPreloader$$Lambda$37 implements Function {
    private static final ContentPreloader$$Lambda$37 instance = new ContentPreloader$$Lambda$37();

    private ContentPreloader$$Lambda$37() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    @Override
    public Object apply(Object arg0) throws Exception {
        // An argument that is not a Throwable fails this cast with ClassCastException.
        return ContentPreloader.access$50600((Throwable) arg0);
    }
}
