/*
 * OnPictureTakenListener bound to one NailApplierBase. createApplier installs it on a NailCam,
 * which ties that cam's picture events to the cam's own applier.
 */
package com.renvivel.perfectlib;

final /* synthetic */ class NailVtoApplier$$Lambda$4 implements NailCam.OnPictureTakenListener {
    private final NailApplierBase applier;

    private NailVtoApplier$$Lambda$4(NailApplierBase nailApplierBase) {
        this.applier = nailApplierBase;
    }

    public static NailCam.OnPictureTakenListener create(NailApplierBase nailApplierBase) {
        return new NailVtoApplier$$Lambda$4(nailApplierBase);
    }
}
