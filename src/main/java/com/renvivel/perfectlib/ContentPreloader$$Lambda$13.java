/*
 * Stateless Predicate over FunStickerMetadata.Template values that returns the verdict of
 * ContentPreloader.access$36400 for each template; lambdaFactory$ shares one instance because
 * nothing is captured.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Predicate;

final /* synthetic */ class ContentPreloader$$Lambda$13 implements Predicate {
    private static final ContentPreloader$$Lambda$13 instance = new ContentPreloader$$Lambda$13();

    private ContentPreloader$$Lambda$13() {
    }

    public static Predicate lambdaFactory$() {
        return instance;
    }

    @Override
    public boolean test(Object arg0) throws Exception {
        return ContentPreloader.access$36400((ContentPreloader.FunStickerMetadata.Template) arg0);
    }
}
