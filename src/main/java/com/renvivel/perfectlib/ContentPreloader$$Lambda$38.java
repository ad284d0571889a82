/*
 * Stateless Action whose run only calls the static ContentPreloader.access$50700; with no fields,
 * lambdaFactory$ reuses a single instance.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Action;

final /* synthetic */ class ContentPreloader$$Lambda$38 implements Action {
    private static final ContentPreloader$$Lambda$38 instance = new ContentPreloader$$Lambda$38();

    private ContentPreloader$$Lambda$38() {
    }

    public static Action lambdaFactory$() {
        return instance;
    }

    @Override
    public void run() throws Exception {
        ContentPreloader.access$50700();
    }
}
