/*
 * Error Consumer for NailVtoApplier.create. It forwards any Throwable from applier creation, such
 * as the IllegalArgumentException thrown for an unknown target, to CreateCallback.onFailure on the
 * main thread.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

final /* synthetic */ class NailVtoApplier$$Lambda$3 implements Consumer {
    private final NailVtoApplier.CreateCallback callback;

    private NailVtoApplier$$Lambda$3(NailVtoApplier.CreateCallback createCallback) {
        this.callback = createCallback;
    }

    public static Consumer create(NailVtoApplier.CreateCallback createCallback) {
        return new NailVtoApplier$$Lambda$3(createCallback);
    }

    @Override // com.renvivel.thirdparty.io.reactivex.functions.Consumer
    public void accept(Object obj) {
        this.callback.onFailure((Throwable) obj);
    }
}
