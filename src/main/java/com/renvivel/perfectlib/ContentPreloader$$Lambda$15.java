/*
 * Function that turns a FunStickerMetadata.Template into the result of
 * ContentPreloader.access$38400, which receives both the captured preloader and the template.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Function;

final /* synthetic */ class ContentPreloader$$Lambda$15 implements Function {
    private final ContentPreloader arg$1;

    private ContentPreloader$$Lambda$15(ContentPreloader contentPreloader) {
        this.arg$1 = contentPreloader;
    }

    /**
     * Returns a new object per call, so each one keeps the preloader it was built with.
     */
    public static Function lambdaFactory$(ContentPreloader contentPreloader) {
        return new ContentPreloader$$Lambda$15(contentPreloader);
    }

    @Override
    public Object apply(Object arg0) throws Exception {
        // A non-Template argument fails this cast with ClassCastException.
        return ContentPreloader.access$38400(this.arg$1, (ContentPreloader.FunStickerMetadata.Template) arg0);
    }
}
