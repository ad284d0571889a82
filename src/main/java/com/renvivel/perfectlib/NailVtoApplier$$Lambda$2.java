/*
 * Success Consumer for NailVtoApplier.create. It receives the applier emitted on the main thread
 * and hands it to the caller's CreateCallback.onSuccess.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

final /* synthetic */ class NailVtoApplier$$Lambda$2 implements Consumer {
    private final NailVtoApplier.CreateCallback callback;

    private NailVtoApplier$$Lambda$2(NailVtoApplier.CreateCallback createCallback) {
        this.callback = createCallback;
    }

    public static Consumer create(NailVtoApplier.CreateCallback createCallback) {
        return new NailVtoApplier$$Lambda$2(createCallback);
    }

    @Override // com.renvivel.thirdparty.io.reactivex.functions.Consumer
    public void accept(Object obj) {
        // The cast relies on createApplier returning a NailApplierBase.
        this.callback.onSuccess((NailApplierBase) obj);
    }
}
