/*
 * Function bound to a ContentPreloader that maps a MakeupMetadata object to the result of
 * ContentPreloader.access$49900, which receives both the preloader and the metadata.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.ph.database.ymk.makeup.MakeupMetadata;
import com.renvivel.thirdparty.io.reactivex.functions.Function;

final /* synthetic */ class ContentPreloader$$Lambda$35 implements Function {
    private final ContentPreloader arg$1;

    private ContentPreloader$$Lambda$35(ContentPreloader contentPreloader) {
        this.arg$1 = contentPreloader;
    }

    /**
     * Returns a new object per call, keeping the preloader it was given.
     */
    public static Function lambdaFactory$(ContentPreloader contentPreloader) {
        return new ContentPreloader$$Lambda$35(contentPreloader);
    }

    @Override
    public Object apply(Object arg0) throws Exception {
        // An argument that is not MakeupMetadata fails this cast with ClassCastException.
        return ContentPreloader.access$49900(this.arg$1, (MakeupMetadata) arg0);
    }
}
