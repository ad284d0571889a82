/*
 * Stateless Action whose run only invokes the static ContentPreloader.access$45400; it holds no
 * fields, so lambdaFactory$ keeps handing out one shared instance.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Action;

final /* synthetic */ class ContentPreloader$$Lambda$17 implements Action {
    private static final ContentPreloader$$Lambda$17 instance = new ContentPreloader$$Lambda$17();

    private ContentPreloader$$Lambda$17() {
    }

    public static Action lambdaFactory$() {
        return instance;
    }

    @Override
    public void run() throws Exception {
        ContentPreloader.access$45400();
    }
}
