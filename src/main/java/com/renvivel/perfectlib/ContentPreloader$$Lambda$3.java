/*
 * Stateless Consumer that takes a Long and hands it to the static ContentPreloader.access$13900;
 * nothing is returned, so one shared instance is served.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

final /* synthetic */ class ContentPreloader$$Lambda$3 implements Consumer {
    private static final ContentPreloader$$Lambda$3 instance = new ContentPreloader$$Lambda$3();

    private ContentPreloader$$Lambda$3() {
    }

    public static Consumer lambdaFactory$() {
        return instance;
    }

    @Override
    public void accept(Object arg0) throws Exception {
        // Non-Long input fails this cast with ClassCastException.
        ContentPreloader.access$13900((Long) arg0);
    }
}
