/*
 * Public entry point for virtual nail try-on. A caller passes a NailApplierTarget to create, which
 * builds the concrete applier off the main thread and then reports either the applier or the
 * failure through CreateCallback on the main thread. The applier it returns can apply looks or
 * settings, effect ids and intensities, and can clear effects; each operation reports back
 * asynchronously through the nested callback interfaces. createApplier chooses the implementation
 * from the target's runtime type.
 */
package com.renvivel.perfectlib;

import android.graphics.Bitmap;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.java7.Objects;
import com.renvivel.perfectlib.internal.ModuleConfig;
import com.renvivel.perfectlib.ph.clflurry.event.ClflurryScenario;
import com.renvivel.thirdparty.io.reactivex.Single;
import com.renvivel.thirdparty.io.reactivex.android.schedulers.AndroidSchedulers;
import com.renvivel.thirdparty.io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;
import java.util.Set;

@Keep
@KeepPublicClassMembers
public abstract class NailVtoApplier {

    @Keep
    @KeepPublicClassMembers
    public interface ApplyCallback {
        /**
         * Shared no-op callback for callers that ignore the outcome of an apply.
         */
        public static final ApplyCallback NOP = new NailVtoApplier$ApplyCallback$1();

        void onFailure(Throwable throwable);

        void onSuccess(Bitmap bitmap);
    }

    @Keep
    @KeepPublicClassMembers
    public interface CreateCallback {
        void onFailure(Throwable throwable);

        void onSuccess(NailVtoApplier nailVtoApplier);
    }

    @Keep
    @KeepPublicClassMembers
    public interface DownloadAndApplyCallback {
        public static final DownloadAndApplyCallback NOP = new NailVtoApplier$DownloadAndApplyCallback$1();

        void downloadProgress(double progress);

        void onFailure(Throwable throwable);

        void onSuccess(Bitmap bitmap);
    }

    @Keep
    @KeepPublicClassMembers
    public interface EffectIdCallback {
        void onFailure(Throwable throwable);

        void onSuccess(List<EffectId> list);
    }

    @Keep
    @KeepPublicClassMembers
    public interface IntensitiesCallback {
        void onFailure(Throwable throwable);

        void onSuccess(Map<NailPosition, Integer> map);
    }

    @Keep
    @KeepPublicClassMembers
    public interface ProductIdCallback {
        void onFailure(Throwable throwable);

        void onSuccess(List<ProductId> list);
    }

    /**
     * Both apply overloads return a Cancelable, while the other operations return nothing.
     */
    public abstract Cancelable apply(LookSetting lookSetting, DownloadAndApplyCallback downloadAndApplyCallback);

    public abstract Cancelable apply(List<VtoSetting> list, ApplyCallback applyCallback);

    public abstract void applyEffectIds(List<EffectId> list, boolean flag, ApplyCallback applyCallback);

    public abstract void clearAllEffects(ApplyCallback applyCallback);

    public abstract void clearEffects(Set<NailPosition> set, ApplyCallback applyCallback);

    public abstract void getEffectIds(EffectIdCallback effectIdCallback);

    public abstract void getIntensities(IntensitiesCallback intensitiesCallback);

    public abstract void getProductIds(ProductIdCallback productIdCallback);

    public abstract void setIntensities(Map<NailPosition, Integer> map, ApplyCallback applyCallback);

    /**
     * Both arguments are checked before any work is scheduled, so a null is rejected on the
     * calling thread instead of being reported through the callback.
     */
    public static void create(NailApplierTarget nailApplierTarget, CreateCallback createCallback) {
        Objects.requireNonNull(nailApplierTarget, "nailApplierTarget can't be null");
        Objects.requireNonNull(createCallback, "createCallback can't be null");
        // createApplier runs on the io scheduler, and observeOn moves delivery to the Android main
        // thread, so both onSuccess and onFailure are called there.
        Single.fromCallable(NailVtoApplier$$Lambda$1.create(nailApplierTarget)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(NailVtoApplier$$Lambda$2.create(createCallback), NailVtoApplier$$Lambda$3.create(createCallback));
    }

    /**
     * Picks the subclass by runtime type: a NailCam yields the live-cam applier with the LIVE_CAM
     * scenario, and a PhotoNail yields the photo applier with the PHOTO_EDITING scenario. If
     * ModuleConfig.SUPPORT_NAIL is false, or the target is neither type, it throws
     * IllegalArgumentException, which create routes to onFailure.
     */
    static NailApplierBase createApplier(NailApplierTarget target) throws Exception {
        if (ModuleConfig.SUPPORT_NAIL) {
            if ((Object) target instanceof NailCam) {
                NailCam cam = (NailCam) (Object) target;
                NailVtoApplier$1 applier = new NailVtoApplier$1("NailVtoApplierNailCam", cam.taskDisposables,
                        ClflurryScenario.LIVE_CAM, cam);
                // Registers this applier on the cam as its picture-taken listener; the photo
                // branch sets no listener.
                cam.onPictureTakenListener = NailVtoApplier$$Lambda$4.create(applier);
                return applier;
            }
            if ((Object) target instanceof PhotoNail) {
                PhotoNail nail = (PhotoNail) (Object) target;
                return new NailVtoApplier$2("NailVtoApplierPhotoNail", nail.taskDisposables,
                        ClflurryScenario.PHOTO_EDITING, nail);
            }
        }
        throw new IllegalArgumentException("Unknown instance of nail applier target.");
    }

    /**
     * The package-private constructor keeps all subclasses inside this package.
     */
    NailVtoApplier() {
    }

}
