/*
 * NailApplierBase variant for a still photo held by PhotoNail. It checks the photo's release
 * state, also validates the photo through validateState, and applies parameters through the
 * photo's nailEngineCtrl, which yields a future Bitmap.
 */
package com.renvivel.perfectlib;

import android.graphics.Bitmap;

import com.torletro.clgpuimage.CLHandARFilter;
import com.renvivel.perfectlib.ph.clflurry.event.ClflurryScenario;
import com.renvivel.thirdparty.com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.thirdparty.io.reactivex.disposables.CompositeDisposable;

final class NailVtoApplier$2 extends NailApplierBase {
    final PhotoNail nail;

    NailVtoApplier$2(String tag, CompositeDisposable compositeDisposable, ClflurryScenario clflurryScenario, PhotoNail photoNail) {
        super(tag, compositeDisposable, clflurryScenario);
        this.nail = photoNail;
    }

    @Override // com.renvivel.perfectlib.NailApplierBase
    void checkState() {
        this.nail.assertNotReleased();
    }

    @Override // com.renvivel.perfectlib.NailApplierBase
    ListenableFuture<Bitmap> applyParameters(CLHandARFilter.HandARParameters handARParameters) {
        return this.nail.nailEngineCtrl.apply(handARParameters);
    }

    /**
     * Unlike the cam variant, this photo variant overrides checkAdditionalState to run an extra
     * validation.
     */
    @Override // com.renvivel.perfectlib.NailApplierBase
    void checkAdditionalState() {
        this.nail.validateState();
    }
}
