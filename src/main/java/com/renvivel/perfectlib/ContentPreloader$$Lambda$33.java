/*
 * Function bound to a ContentPreloader that passes a HashSet, together with the preloader, to
 * ContentPreloader.access$49300 and returns the result.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Function;

import java.util.HashSet;

final /* synthetic */ class ContentPreloader$$Lambda$33 implements Function {
    private final ContentPreloader arg$1;

    private ContentPreloader$$Lambda$33(ContentPreloader contentPreloader) {
        this.arg$1 = contentPreloader;
    }

    /**
     * Returns a new object per call, capturing the given preloader.
     */
    public static Function lambdaFactory$(ContentPreloader contentPreloader) {
        return new ContentPreloader$$Lambda$33(contentPreloader);
    }

    @Override
    public Object apply(Object arg0) throws Exception {
        // The cast is to HashSet specifically, so any other Set implementation throws
        // ClassCastException.
        return ContentPreloader.access$49300(this.arg$1, (HashSet) arg0);
    }
}
