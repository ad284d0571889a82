/*
 * Stateless Consumer that takes a List and passes it to the static ContentPreloader.access$48400;
 * it returns nothing, so one shared instance is served.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

import java.util.List;

final /* synthetic */ class ContentPreloader$$Lambda$25 implements Consumer {
    private static final ContentPreloader$$Lambda$25 instance = new ContentPreloader$$Lambda$25();

    private ContentPreloader$$Lambda$25() {
    }

    public static Consumer lambdaFactory$() {
        return instance;
    }

    @Override
    public void accept(Object arg0) throws Exception {
        // Non-List input fails this cast with ClassCastException.
        ContentPreloader.access$48400((List) arg0);
    }
}
