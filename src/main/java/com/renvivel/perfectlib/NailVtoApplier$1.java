/*
 * NailApplierBase variant for a live NailCam. Its state check goes to the cam's assertNotReleased,
 * and it applies parameters through the cam's nailEngineCtrl, which returns a future Bitmap.
 */
package com.renvivel.perfectlib;

import android.graphics.Bitmap;

import com.torletro.clgpuimage.CLHandARFilter;
import com.renvivel.perfectlib.ph.clflurry.event.ClflurryScenario;
import com.renvivel.thirdparty.com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.thirdparty.io.reactivex.disposables.CompositeDisposable;

final class NailVtoApplier$1 extends NailApplierBase {
    final NailCam cam;

    NailVtoApplier$1(String tag, CompositeDisposable compositeDisposable, ClflurryScenario clflurryScenario, NailCam nailCam) {
        super(tag, compositeDisposable, clflurryScenario);
        this.cam = nailCam;
    }

    @Override // com.renvivel.perfectlib.NailApplierBase
    void checkState() {
        // This ties the applier's validity to the cam's release state.
        this.cam.assertNotReleased();
    }

    @Override // com.renvivel.perfectlib.NailApplierBase
    ListenableFuture<Bitmap> applyParameters(CLHandARFilter.HandARParameters handARParameters) {
        return this.cam.nailEngineCtrl.apply(handARParameters);
    }
}
