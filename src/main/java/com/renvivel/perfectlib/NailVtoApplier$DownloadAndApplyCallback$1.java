/*
 * No-op DownloadAndApplyCallback behind DownloadAndApplyCallback.NOP. Progress updates, the
 * resulting Bitmap and any failure are all discarded, so a caller that passes it learns nothing
 * about the outcome.
 */
package com.renvivel.perfectlib;

import android.graphics.Bitmap;

final class NailVtoApplier$DownloadAndApplyCallback$1 implements NailVtoApplier.DownloadAndApplyCallback {
    NailVtoApplier$DownloadAndApplyCallback$1() {
    }

    @Override // com.renvivel.perfectlib.NailVtoApplier.DownloadAndApplyCallback
    public void downloadProgress(double progress) {
    }

    @Override // com.renvivel.perfectlib.NailVtoApplier.DownloadAndApplyCallback
    public void onSuccess(Bitmap bitmap) {
    }

    @Override // com.renvivel.perfectlib.NailVtoApplier.DownloadAndApplyCallback
    public void onFailure(Throwable throwable) {
    }
}
