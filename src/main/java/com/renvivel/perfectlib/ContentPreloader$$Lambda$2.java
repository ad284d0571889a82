/*
 * Function bound to a ContentPreloader that takes a Long and returns whatever
 * ContentPreloader.access$13100 yields for that preloader and value.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Function;

final /* synthetic */ class ContentPreloader$$Lambda$2 implements Function {
    private final ContentPreloader arg$1;

    private ContentPreloader$$Lambda$2(ContentPreloader contentPreloader) {
        this.arg$1 = contentPreloader;
    }

    /**
     * Each call returns a new object holding the given preloader.
     */
    public static Function lambdaFactory$(ContentPreloader contentPreloader) {
        return new ContentPreloader$$Lambda$2(contentPreloader);
    }

    @Override
    public Object apply(Object arg0) throws Exception {
        // Non-Long input fails this cast with ClassCastException, and a null Long is passed on as
        // null.
        return ContentPreloader.access$13100(this.arg$1, (Long) arg0);
    }
}
