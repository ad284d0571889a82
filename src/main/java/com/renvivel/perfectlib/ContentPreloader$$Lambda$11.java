/*
 * Stateless Action whose run only invokes the static ContentPreloader.access$34400; because it
 * holds no fields, lambdaFactory$ can keep returning one shared instance.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Action;

final /* synthetic */ class ContentPreloader$$Lambda$11 implements Action {
    private static final ContentPreloader$$Lambda$11 instance = new ContentPreloader$$Lambda$11();

    private ContentPreloader$$Lambda$11() {
    }

    public static Action lambdaFactory$() {
        return instance;
    }

    @Override
    public void run() throws Exception {
        ContentPreloader.access$34400();
    }
}
