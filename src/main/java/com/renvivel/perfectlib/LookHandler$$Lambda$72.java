/*
 * RxJava Consumer that passes each emitted List to LookHandler.onFetchMoreFromServerResult,
 * together with the RequestTask.Response captured when it was created.
 */
package com.renvivel.perfectlib;

import com.renvivel.common.network.RequestTask;
import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

import java.util.List;

final /* synthetic */ class LookHandler$$Lambda$72 implements Consumer {
    private final RequestTask.Response response;

    private LookHandler$$Lambda$72(RequestTask.Response response) {
        this.response = response;
    }

    /**
     * A new instance is built on every call because each one carries its own response.
     */
    public static Consumer create(RequestTask.Response response) {
        return new LookHandler$$Lambda$72(response);
    }

    @Override // com.renvivel.thirdparty.io.reactivex.functions.Consumer
    public void accept(Object obj) throws Exception {
        LookHandler.onFetchMoreFromServerResult(this.response, (List) obj);
    }
}
