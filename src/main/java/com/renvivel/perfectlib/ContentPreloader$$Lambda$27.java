/*
 * Stateless Action whose run only calls the static ContentPreloader.access$48600; with no fields
 * to hold, lambdaFactory$ reuses a single instance.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Action;

final /* synthetic */ class ContentPreloader$$Lambda$27 implements Action {
    private static final ContentPreloader$$Lambda$27 instance = new ContentPreloader$$Lambda$27();

    private ContentPreloader$$Lambda$27() {
    }

    public static Action lambdaFactory$() {
        return instance;
    }

    @Override
    public void run() throws Exception {
        ContentPreloader.access$48600();
    }
}
