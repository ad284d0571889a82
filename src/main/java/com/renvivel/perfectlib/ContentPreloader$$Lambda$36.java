/*
 * Stateless Consumer that takes a List and passes it to the static ContentPreloader.access$50500;
 * nothing is returned, so one shared instance is served.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

import java.util.List;

final /* synthetic */ class ContentPreloader$$Lambda$36 implements Consumer {
    private static final ContentPreloader$$Lambda$36 instance = new ContentPreloader$$Lambda$36();

    private ContentPreloader$$Lambda$36() {
    }

    public static Consumer lambdaFactory$() {
        return instance;
    }

    @Override
    public void accept(Object arg0) throws Exception {
        // Non-List input fails this cast with ClassCastException.
        ContentPreloader.access$50500((List) arg0);
    }
}
