/*
 * Backs a live camera's applies: configurations come from an ApplyEffectCtrl on the camera's live
 * make-up control, run on its GL thread and yield no bitmap, as the preview shows the result.
 * After every render, and whenever the transition length changes, the lipstick payload gets the
 * stored transition frame count.
 */
package com.renvivel.perfectlib;

import android.graphics.Bitmap;

import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.jniproxy.CUIMakeupLive;
import com.renvivel.perfectlib.makeupcam.camera.ApplyEffectCtrl;
import com.renvivel.perfectlib.makeupcam.camera.LipstickPayload;
import com.renvivel.perfectlib.makeupcam.camera.LiveSettingCtrl;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.thirdparty.com.google.common.base.Optional;
import com.renvivel.thirdparty.io.reactivex.Single;

import java.util.concurrent.Callable;

/**
 * The apply back end of a MakeupCam: effects are configured on the camera's GL thread and shown
 * by the live preview, so applies give no picture.
 */
final class MakeupCamInternal extends ApplierInternal {
    private final MakeupCam makeupCam;
    private final ApplyEffectCtrl applyEffectCtrl;
    /** Frames a new lipstick takes to blend in, 0 for at once. */
    private volatile int lipstickTransitionFrames;

    MakeupCamInternal(final MakeupCam makeupCam) {
        super("MakeupCamInternal", makeupCam.taskDisposables);
        this.makeupCam = makeupCam;
        // Sized for the engine's maximum face count and allowed every photo effect, then limited
        // by the camera's effectParams.
        applyEffectCtrl = new ApplyEffectCtrl(makeupCam.makeupCam.getLiveMakeupCtrl(), CUIMakeupLive.GetMaxDetectedFaceCount(),
                ApplyEffectCtrl.ALL_PHOTO_EFFECTS, makeupCam.effectParams);
    }

    @Override
    void checkState() {
        makeupCam.assertNotReleased();
    }

    @Override
    ApplyEffectCtrl.Configuration newConfiguration() {
        return applyEffectCtrl.newConfiguration();
    }

    @Override
    LiveSettingCtrl getLiveSettingCtrl() {
        return makeupCam.makeupCam.getLiveMakeupCtrl().getLiveSettingCtrl();
    }

    @Override
    boolean isVideo() {
        return true;
    }

    @Override
    Single<Optional<Bitmap>> render(final ApplyEffectCtrl.Configuration configuration) {
        final Callable<ApplyEffectCtrl.Configuration> task = makeupCam.makeupCam.newConfigurationCallable(configuration);
        // The emitter is completed from the GL thread, so the Single succeeds only after the
        // configuration has run there.
        return Single.create(emitter -> makeupCam.makeupCam.runOnGLThread(() -> {
            try {
                task.call();
                // Runs after the configuration so a lipstick payload it set also gets the stored
                // frame count.
                updateLipstickTransition();
                emitter.onSuccess(Optional.<Bitmap>absent());
            } catch (Throwable t) {
                // tryOnError drops the error if the subscriber has already disposed.
                emitter.tryOnError(t);
            }
        }));
    }

    /** The lipstick shown, and each one applied later, blends in over the given time. */
    void a(final int transitionMillSec, final int fps) {
        // Integer frames, truncated: 500 ms at 30 fps gives 15000 / 1000 = 15; 0 ms gives 0.
        lipstickTransitionFrames = transitionMillSec * fps / 1000;
        Log.d(tag, "[setLipstickTransition] frames=" + lipstickTransitionFrames);
        makeupCam.makeupCam.runOnGLThread(this::updateLipstickTransition);
    }

    private void updateLipstickTransition() {
        final Object payload = getLiveSettingCtrl().getPayload(BeautyMode.LIP_STICK);
        // With no lipstick payload nothing changes; the count waits in the field for the next
        // render.
        if (payload instanceof LipstickPayload) {
            ((LipstickPayload) payload).setTransitionSetting(0, lipstickTransitionFrames);
        }
    }
}
