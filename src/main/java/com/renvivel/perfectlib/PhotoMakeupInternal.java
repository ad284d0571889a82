package com.renvivel.perfectlib;

import android.graphics.Bitmap;

import com.renvivel.perfectlib.makeupcam.camera.ApplyEffectCtrl;
import com.renvivel.perfectlib.makeupcam.camera.LiveSettingCtrl;
import com.renvivel.thirdparty.com.google.common.base.Optional;
import com.renvivel.thirdparty.io.reactivex.Single;

/**
 * The apply back end of a PhotoMakeup: each apply renders the photo's stored frame again on its
 * frame processing thread and gives the made-up picture at the photo's size.
 */
final class PhotoMakeupInternal extends ApplierInternal {
    private final PhotoMakeup photoMakeup;

    PhotoMakeupInternal(final PhotoMakeup photoMakeup) {
        super("PhotoMakeupInternal", photoMakeup.taskDisposables);
        this.photoMakeup = photoMakeup;
    }

    @Override
    void checkState() {
        photoMakeup.assertNotReleased();
        // Renders work on the selected face, so applies are refused while none is set.
        if (photoMakeup.selectedFace == null) {
            throw new IllegalStateException("No face is set.");
        }
    }

    @Override
    ApplyEffectCtrl.Configuration newConfiguration() {
        return photoMakeup.applyEffectCtrl.newConfiguration();
    }

    @Override
    LiveSettingCtrl getLiveSettingCtrl() {
        return photoMakeup.liveMakeupCtrl.getLiveSettingCtrl();
    }

    @Override
    boolean isVideo() {
        return false;
    }

    @Override
    Single<Optional<Bitmap>> render(final ApplyEffectCtrl.Configuration configuration) {
        // fromFuture blocks the subscribing thread until the frame processing thread finishes; a
        // photo render always yields a bitmap.
        return Single.fromFuture(photoMakeup.frameProcessingThread.applyConfiguration(configuration)).map(Optional::of);
    }
}
