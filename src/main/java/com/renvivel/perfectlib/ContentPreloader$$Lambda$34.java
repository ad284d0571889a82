/*
 * Function bound to a ContentPreloader that passes a HashMap, together with the preloader, to
 * ContentPreloader.access$49800 and returns whatever it yields.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Function;

import java.util.HashMap;

final /* synthetic */ class ContentPreloader$$Lambda$34 implements Function {
    private final ContentPreloader arg$1;

    private ContentPreloader$$Lambda$34(ContentPreloader contentPreloader) {
        this.arg$1 = contentPreloader;
    }

    /**
     * Each call creates a new function bound to the given preloader.
     */
    public static Function lambdaFactory$(ContentPreloader contentPreloader) {
        return new ContentPreloader$$Lambda$34(contentPreloader);
    }

    @Override
    public Object apply(Object arg0) throws Exception {
        // The cast is to HashMap specifically, so any other Map implementation throws
        // ClassCastException.
        return ContentPreloader.access$49800(this.arg$1, (HashMap) arg0);
    }
}
