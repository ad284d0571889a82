/*
 * Predicate over SkuVersions.SkuVersion values that needs a ContentPreloader: test passes the
 * captured instance and the version to access$47500 and returns its boolean.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Predicate;

final /* synthetic */ class ContentPreloader$$Lambda$19 implements Predicate {
    private final ContentPreloader arg$1;

    private ContentPreloader$$Lambda$19(ContentPreloader contentPreloader) {
        this.arg$1 = contentPreloader;
    }

    /**
     * Each call builds a new predicate bound to the given preloader.
     */
    public static Predicate lambdaFactory$(ContentPreloader contentPreloader) {
        return new ContentPreloader$$Lambda$19(contentPreloader);
    }

    @Override
    public boolean test(Object arg0) throws Exception {
        // A non-SkuVersion argument throws ClassCastException at this cast.
        return ContentPreloader.access$47500(this.arg$1, (ContentPreloader.SkuVersions.SkuVersion) arg0);
    }
}
