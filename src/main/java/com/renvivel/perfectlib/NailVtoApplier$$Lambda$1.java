/*
 * Callable that builds a nail applier for the captured NailApplierTarget through
 * NailVtoApplier.createApplier. NailVtoApplier.create wraps it in Single.fromCallable so that this
 * work runs on the io scheduler.
 */
package com.renvivel.perfectlib;

import java.util.concurrent.Callable;

final /* synthetic */ class NailVtoApplier$$Lambda$1 implements Callable {
    private final NailApplierTarget target;

    private NailVtoApplier$$Lambda$1(NailApplierTarget nailApplierTarget) {
        this.target = nailApplierTarget;
    }

    public static Callable create(NailApplierTarget nailApplierTarget) {
        return new NailVtoApplier$$Lambda$1(nailApplierTarget);
    }

    @Override // java.util.concurrent.Callable
    public Object call() throws Exception {
        return NailVtoApplier.createApplier(this.target);
    }
}
