/*
 * Stateless RxJava Function that turns a RequestTask.Response into the result of
 * LookHandler.mapFetchMoreFromServerResponse. get() returns one shared instance.
 */
package com.renvivel.perfectlib;

import com.renvivel.common.network.RequestTask;
import com.renvivel.thirdparty.io.reactivex.functions.Function;

final /* synthetic */ class LookHandler$$Lambda$75 implements Function {
    private static final LookHandler$$Lambda$75 instance = new LookHandler$$Lambda$75();

    private LookHandler$$Lambda$75() {
    }

    public static Function get() {
        return instance;
    }

    @Override // com.renvivel.thirdparty.io.reactivex.functions.Function
    public Object apply(Object obj) throws Exception {
        // The cast throws ClassCastException if the stream emits anything other than a
        // RequestTask.Response.
        return LookHandler.mapFetchMoreFromServerResponse((RequestTask.Response) obj);
    }
}
