/*
 * Creates an applier for a makeup target and forwards every look, effect, intensity and query
 * request to an internal engine object, with results reported through callbacks. create picks the
 * concrete subclass on an RxJava IO thread and delivers it, or the error, to CreateCallback on the
 * Android main thread. Each subclass forwards calls to its PhotoMakeupInternal or
 * MakeupCamInternal and wraps callbacks with Proxies.dispatchUncaughtException, replacing null
 * Apply and DownloadAndApply callbacks with no-op ones. The volatile actionHintCallback on the
 * base class is handed to apply-by-look, clear and effect-ID calls. PerfectLib's download cache
 * strategy is read on each apply call, and CACHE_ONLY returns a no-op cancel handle.
 */
package com.renvivel.perfectlib;

import android.graphics.Bitmap;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.java7.Objects;
import com.renvivel.common.reflect.Proxies;
import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.internal.DownloadTaskCancelable;
import com.renvivel.perfectlib.internal.ModuleConfig;
import com.renvivel.perfectlib.ymk.template.FunStickerTemplate;
import com.renvivel.thirdparty.com.google.common.base.Optional;
import com.renvivel.thirdparty.com.google.common.collect.Iterables;
import com.renvivel.thirdparty.io.reactivex.Single;
import com.renvivel.thirdparty.io.reactivex.android.schedulers.AndroidSchedulers;
import com.renvivel.thirdparty.io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

@Keep
@KeepPublicClassMembers
public abstract class VtoApplier {
    @Keep
    @KeepPublicClassMembers
    public interface CreateCallback {
        void onSuccess(VtoApplier applier);

        void onFailure(Throwable throwable);
    }

    /**
     * Returns at once without blocking. The applier is built off the main thread and handed to the
     * callback later, so callers must wait for onSuccess before using it. Both arguments are
     * checked up front, so a null throws NullPointerException synchronously instead of reaching
     * onFailure.
     */
    public static void create(ApplierTarget applierTarget, final CreateCallback createCallback) {
        Objects.requireNonNull(applierTarget, "applierTarget can't be null");
        Objects.requireNonNull(createCallback, "createCallback can't be null");

        // MakeupCam is tested before PhotoMakeup, so a target that is both gets a
        // MakeupCamApplier. The subclass constructor, which builds the internal engine object,
        // runs inside this callable on the IO scheduler.
        Single.fromCallable(() -> {
            if (ModuleConfig.SUPPORT_MAKEUP) {
                if (applierTarget instanceof MakeupCam) {
                    return new MakeupCamApplier((MakeupCam) applierTarget);
                }
                if (applierTarget instanceof PhotoMakeup) {
                    return new PhotoMakeupApplier((PhotoMakeup) applierTarget);
                }
            }
            // This is reached when ModuleConfig.SUPPORT_MAKEUP is false or the target matches
            // neither type. Rx routes the exception to createCallback.onFailure on the main
            // thread, not to the caller of create.
            throw new IllegalArgumentException("Unknown instance of applier target.");
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createCallback::onSuccess, createCallback::onFailure);
    }

    /**
     * The constructor is package-private, so code outside this package can't subclass the applier.
     */
    VtoApplier() {
    }

    public abstract void getEffectIds(EffectIdCallback callback);

    public abstract void getProductIds(ProductIdCallback callback);

    public abstract void getIntensities(IntensitiesCallback callback);

    @FunctionalInterface
    @Keep
    @KeepPublicClassMembers
    public interface FunStickerActionHintCallback {
        void onTrigger(List<FunStickerActionHint> actionHints);

        /**
         * Shared do-nothing instance. It is the field's initial value and what the setter stores
         * when given null, so actionHintCallback is never null.
         */
        FunStickerActionHintCallback NOP = actionHints -> {
        };
    }

    @Keep
    @KeepPublicClassMembers
    public enum FunStickerActionHint {
        MOUTH_OPEN(FunStickerTemplate.ActionHint.MOUTH_OPEN),
        BLINK(FunStickerTemplate.ActionHint.BLINK),
        ;

        final FunStickerTemplate.ActionHint templateHint;

        FunStickerActionHint(FunStickerTemplate.ActionHint templateHint) {
            this.templateHint = templateHint;
        }

        /**
         * Scans values() comparing by identity and returns the first wrapper whose templateHint
         * matches. A template hint with no mapped constant, including null, yields
         * Optional.absent().
         */
        static Optional<FunStickerActionHint> fromTemplateHint(FunStickerTemplate.ActionHint templateHint) {
            for (FunStickerActionHint hint : values()) {
                if (hint.templateHint == templateHint) {
                    return Optional.of(hint);
                }
            }
            return Optional.absent();
        }
    }

    /**
     * The field is volatile so a callback set from one thread is seen by the thread that next
     * calls apply or clear. Each forwarding method reads it once per call and passes that value
     * down, so later changes don't affect calls already made.
     */
    volatile FunStickerActionHintCallback actionHintCallback = FunStickerActionHintCallback.NOP;

    /**
     * Passing null restores the no-op callback rather than storing null.
     */
    public void setFunStickerActionHintCallback(FunStickerActionHintCallback callback) {
        actionHintCallback = callback == null ? FunStickerActionHintCallback.NOP : callback;
    }

    @Keep
    @KeepPublicClassMembers
    public interface EffectIdCallback {
        void onSuccess(List<EffectId> effectIds);

        void onFailure(Throwable throwable);
    }

    @Keep
    @KeepPublicClassMembers
    public interface ReshapeEffectIdCallback {
        void onSuccess(List<ReshapeEffectId> reshapeEffectIds);

        void onFailure(Throwable throwable);
    }

    @Keep
    @KeepPublicClassMembers
    public interface ProductIdCallback {
        void onSuccess(List<ProductId> productIds);

        void onFailure(Throwable throwable);
    }

    @Keep
    @KeepPublicClassMembers
    public interface IntensitiesCallback {
        void onSuccess(Map<PerfectEffect, int[]> intensities);

        void onFailure(Throwable throwable);
    }

    @Keep
    @KeepPublicClassMembers
    public interface ReshapeIntensitiesCallback {
        void onSuccess(Map<ReshapeEffect, Integer> intensities);

        void onFailure(Throwable throwable);
    }

    @Keep
    @KeepPublicClassMembers
    public interface DownloadAndApplyCallback {
        void onSuccess(Bitmap previewInSrc);

        void onFailure(Throwable throwable);

        void downloadProgress(double progress);

        /**
         * This no-op stands in when a caller passes a null DownloadAndApplyCallback, so the
         * internal engine can always invoke the callback.
         */
        DownloadAndApplyCallback NOP = new DownloadAndApplyCallback() {
            @Override
            public void onSuccess(Bitmap previewInSrc) {
            }

            @Override
            public void onFailure(Throwable throwable) {
            }

            @Override
            public void downloadProgress(double progress) {
            }
        };
    }

    @Keep
    @KeepPublicClassMembers
    public interface ApplyCallback {
        void onSuccess(Bitmap previewInSrc);

        void onFailure(Throwable throwable);

        ApplyCallback NOP = new ApplyCallback() {
            @Override
            public void onSuccess(Bitmap previewInSrc) {
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        };
    }

    /**
     * This helper and the next one return the given callback unchanged when non-null, otherwise
     * the matching NOP. Only apply, clear and set methods use them; the getter methods pass their
     * callback through as given.
     */
    static ApplyCallback nonNullApplyCallback(ApplyCallback callback) {
        return callback != null
                ? callback
                : ApplyCallback.NOP;
    }

    static DownloadAndApplyCallback nonNullDownloadAndApplyCallback(DownloadAndApplyCallback callback) {
        return callback != null
                ? callback
                : DownloadAndApplyCallback.NOP;
    }

    public abstract Cancelable apply(LookSetting lookSetting, final DownloadAndApplyCallback callback);

    public abstract void clearEffect(PerfectEffect perfectEffect, ApplyCallback callback);

    public abstract void clearAllEffects(ApplyCallback callback);

    public abstract Cancelable apply(List<VtoSetting> vtoSettings, EffectConfig effectConfig, ApplyCallback applyCallback);

    public abstract void applyEffectIds(List<EffectId> effectIds, List<ReshapeEffectId> reshapeEffectIds, boolean autoIntensity, ApplyCallback applyCallback);

    public abstract void setIntensities(Map<PerfectEffect, int[]> map, ApplyCallback applyCallback);

    public abstract void setReshapeIntensities(Map<ReshapeEffect, Integer> reshapeIntensities, ApplyCallback applyCallback);

    public abstract void getReshapeEffectIds(ReshapeEffectIdCallback callback);

    public abstract void getReshapeIntensities(ReshapeIntensitiesCallback callback);

    public abstract void setLipstickTransition(int transitionMillSec, int fps);

    public abstract Object getMakeupVideoSource();

    /**
     * Drives a PhotoMakeupInternal built from the given PhotoMakeup. Lipstick transitions and a
     * video source aren't supported here.
     */
    static final class PhotoMakeupApplier extends VtoApplier {
        private final PhotoMakeupInternal photoMakeupInternal;

        PhotoMakeupApplier(PhotoMakeup photoMakeup) {
            super();
            this.photoMakeupInternal = new PhotoMakeupInternal(photoMakeup);
        }

        @Override
        public Cancelable apply(LookSetting lookSetting, DownloadAndApplyCallback callback) {
            // The static strategy is read on every call, so a change in PerfectLib affects the
            // next apply without recreating the applier.
            final DownloadCacheStrategy cacheStrategy = PerfectLib.downloadCacheStrategy;
            Log.d("VtoApplier", "[apply] lookSetting=" + lookSetting + ", cacheStrategy=" + cacheStrategy);
            // With CACHE_ONLY the overload without a strategy argument is used and a no-op cancel
            // handle is returned. The result of this path is still reported through the callback.
            if (cacheStrategy == DownloadCacheStrategy.CACHE_ONLY) {
                photoMakeupInternal.a(lookSetting.getLookGuid(),
                        Proxies.dispatchUncaughtException(DownloadAndApplyCallback.class,
                                nonNullDownloadAndApplyCallback(callback)),
                        actionHintCallback);
                return DownloadTaskCancelable.NOP;
            }
            // Any other strategy is passed through, and the engine's Cancelable is returned so the
            // caller can cancel the download.
            return photoMakeupInternal.a(lookSetting.getLookGuid(),
                    cacheStrategy,
                    Proxies.dispatchUncaughtException(DownloadAndApplyCallback.class,
                            nonNullDownloadAndApplyCallback(callback)),
                    actionHintCallback);
        }

        @Override
        public Cancelable apply(List<VtoSetting> vtoSettings, EffectConfig effectConfig, ApplyCallback applyCallback) {
            final DownloadCacheStrategy cacheStrategy = PerfectLib.downloadCacheStrategy;
            Log.d("VtoApplier", "[apply] vtoSettings=" + Iterables.toString(vtoSettings) + ", cacheStrategy" + cacheStrategy + ", effectConfig=" + effectConfig);
            // Same CACHE_ONLY split as the look-based apply. Unlike that overload, neither branch
            // passes actionHintCallback.
            if (cacheStrategy == DownloadCacheStrategy.CACHE_ONLY) {
                photoMakeupInternal.a(vtoSettings,
                        effectConfig,
                        Proxies.dispatchUncaughtException(ApplyCallback.class,
                                nonNullApplyCallback(applyCallback)));
                return DownloadTaskCancelable.NOP;
            }
            return photoMakeupInternal.a(vtoSettings,
                    effectConfig,
                    cacheStrategy,
                    Proxies.dispatchUncaughtException(ApplyCallback.class,
                            nonNullApplyCallback(applyCallback)),
                    null);
        }

        @Override
        public void clearEffect(PerfectEffect perfectEffect, ApplyCallback callback) {
            photoMakeupInternal.a(perfectEffect,
                    Proxies.dispatchUncaughtException(ApplyCallback.class,
                            nonNullApplyCallback(callback)),
                    actionHintCallback);
        }

        @Override
        public void clearAllEffects(ApplyCallback callback) {
            photoMakeupInternal.a(Proxies.dispatchUncaughtException(ApplyCallback.class,
                    nonNullApplyCallback(callback)),
                    actionHintCallback);
        }

        @Override
        public void applyEffectIds(List<EffectId> effectIds, List<ReshapeEffectId> reshapeEffectIds, boolean autoIntensity, ApplyCallback callback) {
            // The photo path rejects a null reshape list with NullPointerException before
            // forwarding; effectIds itself isn't checked here.
            Objects.requireNonNull(reshapeEffectIds, "reshapeEffectIds can't be null");
            photoMakeupInternal.a(effectIds, reshapeEffectIds, autoIntensity, Proxies.dispatchUncaughtException(ApplyCallback.class,
                    nonNullApplyCallback(callback)),
                    actionHintCallback);
        }

        @Override
        public void getEffectIds(EffectIdCallback callback) {
            // The query methods wrap the callback without null substitution, since these callback
            // types define no NOP.
            photoMakeupInternal.a(Proxies.dispatchUncaughtException(EffectIdCallback.class,
                    callback));
        }

        @Override
        public void getReshapeEffectIds(ReshapeEffectIdCallback callback) {
            photoMakeupInternal.a(Proxies.dispatchUncaughtException(ReshapeEffectIdCallback.class,
                    callback));
        }

        @Override
        public void getProductIds(ProductIdCallback callback) {
            photoMakeupInternal.a(Proxies.dispatchUncaughtException(ProductIdCallback.class,
                    callback));
        }

        @Override
        public void setIntensities(Map<PerfectEffect, int[]> effectIntensityMap, ApplyCallback callback) {
            photoMakeupInternal.a(effectIntensityMap,
                    Proxies.dispatchUncaughtException(ApplyCallback.class,
                            nonNullApplyCallback(callback)));
        }

        @Override
        public void setReshapeIntensities(Map<ReshapeEffect, Integer> reshapeIntensities, ApplyCallback applyCallback) {
            // The reshape setter goes to method b on the engine, while the effect setter above
            // goes to a.
            photoMakeupInternal.b(reshapeIntensities,
                    Proxies.dispatchUncaughtException(ApplyCallback.class,
                            nonNullApplyCallback(applyCallback)));
        }

        @Override
        public void getIntensities(IntensitiesCallback callback) {
            photoMakeupInternal.a(Proxies.dispatchUncaughtException(IntensitiesCallback.class,
                    callback));
        }

        @Override
        public void getReshapeIntensities(ReshapeIntensitiesCallback callback) {
            photoMakeupInternal.a(Proxies.dispatchUncaughtException(ReshapeIntensitiesCallback.class,
                    callback));
        }

        @Override
        public void setLipstickTransition(int transitionMillSec, int fps) {
            // Only a warning is logged; the values are dropped and no callback exists to report
            // the failure.
            Log.w("VtoApplier", "[setLipstickTransition] Unsupported usage.");
        }

        @Override
        public Object getMakeupVideoSource() {
            // The photo applier has no video source, so callers must handle null.
            return null;
        }
    }

    /**
     * Drives a MakeupCamInternal built from the given MakeupCam and also exposes a video source
     * when the camera has one.
     */
    static final class MakeupCamApplier extends VtoApplier {
        /**
         * This field is package-visible, unlike the photo engine field.
         */
        final MakeupCamInternal makeupCamInternal;
        private final MakeupVideoSourceImpl makeupVideoSource;

        MakeupCamApplier(MakeupCam makeupCam) {
            super();
            this.makeupCamInternal = new MakeupCamInternal(makeupCam);
            // The video capture source is checked once at construction. A camera without one gives
            // a null makeupVideoSource for this applier's lifetime, even if a source is attached
            // later.
            makeupVideoSource = makeupCam.getVideoCaptureSource() != null
                    ? new MakeupVideoSourceImpl(this)
                    : null;
        }

        @Override
        public Object getMakeupVideoSource() {
            return makeupVideoSource;
        }

        @Override
        public Cancelable apply(LookSetting lookSetting, DownloadAndApplyCallback callback) {
            final DownloadCacheStrategy cacheStrategy = PerfectLib.downloadCacheStrategy;
            Log.d("VtoApplier", "[apply] lookSetting=" + lookSetting + ", cacheStrategy=" + cacheStrategy);
            if (cacheStrategy == DownloadCacheStrategy.CACHE_ONLY) {
                makeupCamInternal.a(lookSetting.getLookGuid(),
                        Proxies.dispatchUncaughtException(DownloadAndApplyCallback.class,
                                nonNullDownloadAndApplyCallback(callback)),
                        actionHintCallback);
                return DownloadTaskCancelable.NOP;
            }
            return makeupCamInternal.a(lookSetting.getLookGuid(),
                    cacheStrategy,
                    Proxies.dispatchUncaughtException(DownloadAndApplyCallback.class,
                            nonNullDownloadAndApplyCallback(callback)),
                    actionHintCallback);
        }

        @Override
        public Cancelable apply(List<VtoSetting> vtoSettings, EffectConfig effectConfig, ApplyCallback applyCallback) {
            final DownloadCacheStrategy cacheStrategy = PerfectLib.downloadCacheStrategy;
            Log.d("VtoApplier", "[apply] vtoSettings=" + Iterables.toString(vtoSettings) + ", cacheStrategy" + cacheStrategy + ", effectConfig=" + effectConfig);
            // Same CACHE_ONLY split as in the photo applier: the overload without a strategy is
            // called and DownloadTaskCancelable.NOP is returned.
            if (cacheStrategy == DownloadCacheStrategy.CACHE_ONLY) {
                makeupCamInternal.a(vtoSettings,
                        effectConfig,
                        Proxies.dispatchUncaughtException(ApplyCallback.class,
                                nonNullApplyCallback(applyCallback)));
                return DownloadTaskCancelable.NOP;
            }
            return makeupCamInternal.a(vtoSettings,
                    effectConfig,
                    cacheStrategy,
                    Proxies.dispatchUncaughtException(ApplyCallback.class,
                            nonNullApplyCallback(applyCallback)),
                    null);
        }

        @Override
        public void clearEffect(PerfectEffect perfectEffect, ApplyCallback callback) {
            makeupCamInternal.a(perfectEffect,
                    Proxies.dispatchUncaughtException(ApplyCallback.class,
                            nonNullApplyCallback(callback)),
                    actionHintCallback);
        }

        @Override
        public void clearAllEffects(ApplyCallback callback) {
            makeupCamInternal.a(Proxies.dispatchUncaughtException(ApplyCallback.class,
                    nonNullApplyCallback(callback)),
                    actionHintCallback);
        }

        @Override
        public void applyEffectIds(List<EffectId> effectIds, List<ReshapeEffectId> reshapeEffectIds, boolean autoIntensity, ApplyCallback callback) {
            // This path forwards reshapeEffectIds without the null check done in
            // PhotoMakeupApplier.
            makeupCamInternal.a(effectIds, reshapeEffectIds, autoIntensity,
                    Proxies.dispatchUncaughtException(ApplyCallback.class,
                            nonNullApplyCallback(callback)),
                    actionHintCallback);
        }

        @Override
        public void getEffectIds(EffectIdCallback callback) {
            makeupCamInternal.a(Proxies.dispatchUncaughtException(EffectIdCallback.class,
                    callback));
        }

        @Override
        public void getReshapeEffectIds(ReshapeEffectIdCallback callback) {
            makeupCamInternal.a(Proxies.dispatchUncaughtException(ReshapeEffectIdCallback.class,
                    callback));
        }

        @Override
        public void getProductIds(ProductIdCallback callback) {
            makeupCamInternal.a(Proxies.dispatchUncaughtException(ProductIdCallback.class,
                    callback));
        }

        @Override
        public void setIntensities(Map<PerfectEffect, int[]> effectIntensityMap, ApplyCallback callback) {
            makeupCamInternal.a(effectIntensityMap,
                    Proxies.dispatchUncaughtException(ApplyCallback.class,
                            nonNullApplyCallback(callback)));
        }

        @Override
        public void setReshapeIntensities(Map<ReshapeEffect, Integer> reshapeIntensities, ApplyCallback applyCallback) {
            makeupCamInternal.b(reshapeIntensities,
                    Proxies.dispatchUncaughtException(ApplyCallback.class,
                            nonNullApplyCallback(applyCallback)));
        }

        @Override
        public void getIntensities(IntensitiesCallback callback) {
            makeupCamInternal.a(Proxies.dispatchUncaughtException(IntensitiesCallback.class,
                    callback));
        }

        @Override
        public void getReshapeIntensities(ReshapeIntensitiesCallback callback) {
            makeupCamInternal.a(Proxies.dispatchUncaughtException(ReshapeIntensitiesCallback.class,
                    callback));
        }

        @Override
        public void setLipstickTransition(int transitionMillSec, int fps) {
            // Both values are passed to the camera engine unchanged, without range checks here.
            makeupCamInternal.a(transitionMillSec, fps);
        }
    }
}
