/*
 * Predicate over FunStickerMetadata.Template values that needs a ContentPreloader: test forwards
 * the captured instance and the template to access$37400 and returns its boolean.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Predicate;

final /* synthetic */ class ContentPreloader$$Lambda$14 implements Predicate {
    private final ContentPreloader arg$1;

    private ContentPreloader$$Lambda$14(ContentPreloader contentPreloader) {
        this.arg$1 = contentPreloader;
    }

    /**
     * Each call creates a fresh predicate bound to the given preloader.
     */
    public static Predicate lambdaFactory$(ContentPreloader contentPreloader) {
        return new ContentPreloader$$Lambda$14(contentPreloader);
    }

    @Override
    public boolean test(Object arg0) throws Exception {
        // A non-Template argument throws ClassCastException here.
        return ContentPreloader.access$37400(this.arg$1, (ContentPreloader.FunStickerMetadata.Template) arg0);
    }
}
