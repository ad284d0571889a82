/*
 * No-op ApplyCallback behind ApplyCallback.NOP, for callers that need no result. Both onSuccess
 * and onFailure ignore their argument.
 */
package com.renvivel.perfectlib;

import android.graphics.Bitmap;

final class NailVtoApplier$ApplyCallback$1 implements NailVtoApplier.ApplyCallback {
    NailVtoApplier$ApplyCallback$1() {
    }

    @Override // com.renvivel.perfectlib.NailVtoApplier.ApplyCallback
    public void onSuccess(Bitmap bitmap) {
    }

    @Override // com.renvivel.perfectlib.NailVtoApplier.ApplyCallback
    public void onFailure(Throwable throwable) {
    }
}
