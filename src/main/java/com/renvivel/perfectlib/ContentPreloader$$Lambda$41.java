/*
 * Function bound to a ContentPreloader that maps a String to the result of
 * ContentPreloader.access$50900, which receives both the preloader and the string.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Function;

final /* synthetic */ class ContentPreloader$$Lambda$41 implements Function {
    private final ContentPreloader arg$1;

    private ContentPreloader$$Lambda$41(ContentPreloader contentPreloader) {
        this.arg$1 = contentPreloader;
    }

    /**
     * Each call returns a new function holding the given preloader.
     */
    public static Function lambdaFactory$(ContentPreloader contentPreloader) {
        return new ContentPreloader$$Lambda$41(contentPreloader);
    }

    @Override
    public Object apply(Object arg0) throws Exception {
        // Non-String input fails this cast with ClassCastException, and a null string is passed on
        // as null.
        return ContentPreloader.access$50900(this.arg$1, (String) arg0);
    }
}
