/*
 * Stateless BiConsumer that takes a Set and a LookVersions.LookVersion and hands both to
 * ContentPreloader.access$49200; it returns nothing, so any effect lies in that method.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.BiConsumer;

import java.util.Set;

final /* synthetic */ class ContentPreloader$$Lambda$32 implements BiConsumer {
    private static final ContentPreloader$$Lambda$32 instance = new ContentPreloader$$Lambda$32();

    private ContentPreloader$$Lambda$32() {
    }

    public static BiConsumer lambdaFactory$() {
        return instance;
    }

    @Override
    public void accept(Object arg0, Object arg1) throws Exception {
        // Both casts must hold; an argument of the wrong type throws ClassCastException before the
        // delegate runs.
        ContentPreloader.access$49200((Set) arg0, (ContentPreloader.LookVersions.LookVersion) arg1);
    }
}
