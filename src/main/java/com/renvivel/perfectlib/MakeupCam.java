/*
 * Exposes a live makeup camera that wraps an inner camera controller of the same simple name and
 * adds threading checks, model loading and release handling around it. The static create methods
 * build an instance on an RxJava io thread and report to a callback on the main thread. The
 * constructor checks the licensed functionalities, loads native libraries and tracking models,
 * then wires the inner controller to a GL-thread runner and to a frame fan-out that feeds the
 * video recorder and any plugins. Camera frames enter through sendCameraBuffer; capture, recording
 * and frame queries then read the shared controller state. After release() sets its task,
 * assertNotReleased rejects most further calls.
 */
package com.renvivel.perfectlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Surface;
import android.view.WindowManager;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.CLMakeupLivePluginFilter;
import com.torletro.clgpuimage.GPUImageFilter;
import com.torletro.clgpuimage.GPUImageRenderer;
import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.PfCommons;
import com.renvivel.common.java7.Objects;
import com.renvivel.common.reflect.Proxies;
import com.renvivel.common.rx.CompletableObservers;
import com.renvivel.common.utility.Log;
import com.renvivel.common.utility.Unchecked;
import com.renvivel.perfectlib.core.BaseVenus;
import com.renvivel.perfectlib.core.VenusModel$Assets;
import com.renvivel.perfectlib.core.VenusModel$Files;
import com.renvivel.perfectlib.exceptions.ModuleLoadFailedException;
import com.renvivel.perfectlib.internal.FramebufferRendererImpl;
import com.renvivel.perfectlib.internal.ModuleConfig;
import com.renvivel.perfectlib.makeupcam.camera.ApplyEffectCtrl;
import com.renvivel.perfectlib.makeupcam.camera.FrameProcessingThread;
import com.renvivel.perfectlib.makeupcam.camera.LiveMakeupCtrl;
import com.renvivel.perfectlib.makeupcam.utility.CameraUtils;
import com.renvivel.perfectlib.ymk.clflurry.MCSDKCreateFunctionalityEvent;
import com.renvivel.perfectlib.ymk.kernelctrl.glviewengine.GPUImageFilterBuilder;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.perfectlib.ymk.utility.Nulls;
import com.renvivel.perfectlib.ymk.video.VideoCtrl;
import com.renvivel.thirdparty.com.getkeepsafe.relinker.ReLinker;
import com.renvivel.thirdparty.com.google.common.base.Preconditions;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableSet;
import com.renvivel.thirdparty.io.reactivex.Completable;
import com.renvivel.thirdparty.io.reactivex.Single;
import com.renvivel.thirdparty.io.reactivex.android.schedulers.AndroidSchedulers;
import com.renvivel.thirdparty.io.reactivex.disposables.CompositeDisposable;
import com.renvivel.thirdparty.io.reactivex.disposables.Disposable;
import com.renvivel.thirdparty.io.reactivex.functions.Consumer;
import com.renvivel.thirdparty.io.reactivex.schedulers.Schedulers;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Public SDK entry point and ApplierTarget. Lifecycle, capture and release calls must come from
 * the main thread, and camera-frame and recording calls from a worker thread; each public method
 * asserts which one it expects.
 */
@Keep
@KeepPublicClassMembers
public final class MakeupCam implements ApplierTarget {

    /**
     * Besides tagging log lines, this is the value the release Single emits, since only its
     * completion matters.
     */
    private static final String TAG = "MakeupCam";

    /**
     * Per-instance copy of the global effect flags. loadModels reads its enable flags and writes
     * the default occluder paths into it, and the inner controller receives this same object, so
     * those paths reach the renderer without touching PerfectLib.effectParams.
     */
    final ApplyEffectCtrl.Params effectParams = new ApplyEffectCtrl.Params();
    final BaseVenus venus;
    /**
     * Fully qualified because it shares this class's simple name; the constructor builds it as an
     * anonymous subclass that reroutes configuration and GL-thread work.
     */
    final com.renvivel.perfectlib.makeupcam.camera.MakeupCam makeupCam;
    final VideoCtrl videoCtrl;
    /**
     * Holds the subscriptions of pending picture captures so that onDestroyed can dispose them and
     * no capture result is delivered after destruction.
     */
    final CompositeDisposable taskDisposables = new CompositeDisposable();

    /**
     * Same as the three-argument form with no video capture source attached.
     */
    public static void create(final CameraView cameraView, final CreateCallback createCallback) {
        create(cameraView, false, createCallback);
    }

    /**
     * Must run on the main thread after PerfectLib.init(). Construction loads native libraries and
     * model files, so it runs on the io scheduler; license, module and model failures thrown by
     * the constructor arrive at onFailure on the main thread. The analytics event is sent only
     * after a successful construction.
     */
    public static void create(final CameraView cameraView, final boolean withVideoSource, final CreateCallback createCallback) {
        // Sanity check.
        PerfectLib.assertMainThread();
        if (!PerfectLib.isSdkInitialized()) {
            throw new IllegalStateException("PerfectLib.init() must be called first.");
        }
        Objects.requireNonNull(cameraView, "cameraView can't be null");
        Objects.requireNonNull(createCallback, "createCallback can't be null");
        // The callback is wrapped by Proxies.dispatchUncaughtException before use, and the
        // subscription below calls only this wrapper.
        final CreateCallback ccb = Proxies.dispatchUncaughtException(CreateCallback.class, createCallback);

        // Create the instance in background and notify callback in main thread.
        Single.fromCallable(() -> new MakeupCam(cameraView, withVideoSource))
                .doOnSuccess(makeupCam -> new MCSDKCreateFunctionalityEvent(MCSDKCreateFunctionalityEvent.Functionality.MAKEUP).send())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ccb::onSuccess, ccb::onFailure);
    }

    /**
     * Framebuffer-based creation with the additional features turned off.
     */
    public static void create(final CreateCallback2 createCallback) {
        createInternal(false, createCallback);
    }

    /**
     * Like create(CameraView, ...) but renders into an offscreen FramebufferRendererImpl built on
     * the io thread together with the camera, never adds a video capture source, and sends no
     * analytics event; the instance and its renderer reach onSuccess together through a Pair.
     */
    static void createInternal(final boolean enableAdditionalFeatures, final CreateCallback2 createCallback) {
        PerfectLib.assertMainThread();
        if (!PerfectLib.isSdkInitialized()) {
            throw new IllegalStateException("PerfectLib.init() must be called first.");
        }
        Objects.requireNonNull(createCallback, "createCallback can't be null");
        final CreateCallback2 ccb = Proxies.dispatchUncaughtException(CreateCallback2.class, createCallback);
        Single.fromCallable(() -> {
                    final FramebufferRendererImpl renderer = new FramebufferRendererImpl();
                    return Pair.create(new MakeupCam(renderer, enableAdditionalFeatures, false), renderer);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> ccb.onSuccess(result.first, result.second), ccb::onFailure);
    }

    /*
     * Internal callback invoked after a picture is taken.
     */
    @FunctionalInterface
    @Keep
    @KeepPublicClassMembers
    interface OnPictureTakenListener {
        /**
         * Invoked on the worker thread by captureImage and captureImageFromBuffer once the capture
         * result exists, before that result is handed to the main thread.
         */
        void onTaken();

        /**
         * No-op default, so the volatile field that holds a listener never needs a null check.
         */
        OnPictureTakenListener NOP = () -> {
        };
    }

    // Common constructor; GL work is posted through glThreadDoer.
    private MakeupCam(final GPUImageRenderer renderer,
                      final Consumer<Runnable> glThreadDoer,
                      final boolean enableAdditionalFeatures,
                      final boolean withVideoSource) {
        // At least one of these seven functionalities must be licensed; otherwise construction
        // fails before any native library is loaded.
        if (!(PerfectLib.enabledFunctionalities.contains(Functionality.MAKEUP)
                || PerfectLib.enabledFunctionalities.contains(Functionality.HAIR_COLOR)
                || PerfectLib.enabledFunctionalities.contains(Functionality.FUN_STICKER)
                || PerfectLib.enabledFunctionalities.contains(Functionality.RESHAPE)
                || PerfectLib.enabledFunctionalities.contains(Functionality.EYEWEAR)
                || PerfectLib.enabledFunctionalities.contains(Functionality.EYEWEAR_3D)
                || PerfectLib.enabledFunctionalities.contains(Functionality.EARRINGS))) {
            throw new UnsupportedOperationException("Doesn't have a valid license.");
        }
        // Face tracking support is required in every case, even when only hair colour is licensed.
        if (!ModuleConfig.SUPPORT_FACE_TRACKING) {
            throw new ModuleLoadFailedException("Module 'PerfectLibFaceTracking' is missing.");
        }
        // The copy must come before loadModels, which reads these flags and fills in the occluder
        // paths on this copy.
        effectParams.copyFrom(PerfectLib.effectParams);
        final Context context = PfCommons.getApplicationContext();
        // The three native libraries are loaded here, before new BaseVenus() on the next lines.
        ReLinker.loadLibrary(context, "tensorflowlite_pf");
        ReLinker.loadLibrary(context, "venus_tracking");
        ReLinker.loadLibrary(context, "venus");
        venus = new BaseVenus();
        // Passing true lets loadModels report the dependent features as well (reshape, fun
        // sticker, eyewear, earrings) whenever their models load.
        availableFunctionalities = loadModels(venus, effectParams, true);
        makeupCam = new com.renvivel.perfectlib.makeupcam.camera.MakeupCam(venus,
                renderer,
                GPUImageFilterBuilder.getLiveMakeupFilter(1),
                effectParams,
                enableAdditionalFeatures) {
            @Override
            public Callable<ApplyEffectCtrl.Configuration> newConfigurationCallable(final ApplyEffectCtrl.Configuration configuration) {
                return new Callable<ApplyEffectCtrl.Configuration>() {
                    @Override
                    public ApplyEffectCtrl.Configuration call() throws Exception {
                        configuration.configure();
                        applyEffectsAsync();
                        return configuration;
                    }
                };
            }

            @Override
            public void runOnGLThread(final Runnable runnable) {
                try {
                    glThreadDoer.accept(runnable);
                } catch (Exception e) {
                    throw Unchecked.of(e);
                }
            }
        };

        // Skin smoothing defaults to 0 unless makeup is enabled.
        makeupCam.getLiveMakeupCtrl().setDefaultSkinSmoothStrength(effectParams.enableMakeup ? 70 : 0);
        // Skin smoothing stays switched on; the default strength set above decides whether it has
        // a visible effect.
        makeupCam.getLiveMakeupCtrl().enableSkinSmooth(true);

        // The watermark path is passed once here; only its position can be changed later, through
        // setWatermarkPosition.
        videoCtrl = new VideoCtrl(PerfectLib.watermarkOnPreviewOnlyImagePath);
        // First listener in the fan-out, so VideoCtrl receives each processed frame before any
        // plugin listener added later by setPlugin.
        frameListenerWrapper.addListener(new GPUImageRenderer.OnFrameAvailableListener<GPUImageRenderer.YUVBuffer>() {
            // VideoCtrl's listener is fetched once, when this anonymous listener is created, and
            // then reused for every frame.
            private final GPUImageRenderer.OnFrameAvailableListener<? super GPUImageRenderer.YUVBuffer> listener = videoCtrl.getOnFrameAvailableListener();

            @Override
            public void onFrameAvailable(GPUImageRenderer.YUVBuffer frame) {
                dispatchFrame(frame);
            }

            public void dispatchFrame(GPUImageRenderer.YUVBuffer frame) {
                // While audio has neither started nor failed to initialise, the frame goes out
                // with timestamp -1; once audio starts or its init fails, the frame's own
                // timestamp is kept. For example, a frame stamped 5000000 µs before audio starts
                // is forwarded as -1.
                final long timestamp = !videoCtrl.isAudioStarted() && !videoCtrl.isAudioInitFail()
                        ? -1 : frame.getTimestamp();
                listener.onFrameAvailable(new GPUImageRenderer.YUVBuffer.Builder(frame).timestamp(timestamp).build());
            }
        });
        // Runs last because it attaches videoCtrl's filter to the inner controller's filter, and
        // both must already exist.
        setupFilters(renderer, withVideoSource);
    }

    // MakeupCam for GLSurfaceView.
    MakeupCam(final CameraView cameraView, final boolean withVideoSource) {
        this(cameraView.getGPUImage().getRender(),
                runnable -> cameraView.queueEvent(runnable),
                false,
                withVideoSource);
        cameraView.requestRender();
    }

    // MakeupCam for FBO.
    MakeupCam(final FramebufferRendererImpl renderer,
              final boolean enableAdditionalFeatures,
              final boolean withVideoSource) {
        this(renderer.renderer,
                runnable -> renderer.runOnDraw(runnable),
                enableAdditionalFeatures,
                withVideoSource);
        renderer.renderer.setGlInvalidator(() -> renderer.notifyDirty());
    }

    /**
     * Hair-cam mode is switched on only when hair dye is the sole enabled effect (skin smoothing
     * aside) and fun stickers are off. For example, {SKIN_SMOOTHER, HAIR_DYE} becomes {HAIR_DYE}
     * and enables it, while hair dye plus any other mode disables it. Either way the switch runs
     * on the AsyncTask thread pool, not on the calling thread.
     */
    final void applyEffectsAsync() {
        final Set<BeautyMode> liveEffects = makeupCam.getLiveMakeupCtrl().getLiveSettingCtrl().getEnabledEffects();
        // Skin smoothing is removed before counting, so it never keeps hair-cam mode from being
        // chosen.
        liveEffects.remove(BeautyMode.SKIN_SMOOTHER);
        if (liveEffects.size() == 1 && liveEffects.contains(BeautyMode.HAIR_DYE) && !effectParams.enableFunSticker) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> makeupCam.getLiveMakeupCtrl().enableHairCam(true));
        } else {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> makeupCam.getLiveMakeupCtrl().enableHairCam(false));
        }
    }

    /**
     * For each model group requested by the params flags, this asks BaseVenus for the expected
     * version, looks for a matching file in assets or on disk, and passes the found path to
     * BaseVenus. A missing file only logs a warning and leaves the related functionality out. Any
     * Throwable, including a failed checkState or a native linkage error, is logged and rethrown
     * as ModuleLoadFailedException. The result is an immutable set of the functionalities whose
     * models loaded.
     */
    static Set<Functionality> loadModels(final BaseVenus venus,
                                         final ApplyEffectCtrl.Params params,
                                         final boolean enableAllFeatures) {
        final Context context = PfCommons.getApplicationContext();
        final PerfectLib.ModelPath modelPath = PerfectLib.configuration.modelPath;
        final boolean isAdvancedFaceTrackingMode = PerfectLib.configuration.isAdvancedFaceTrackingMode;
        try {
            final ImmutableSet.Builder<Functionality> functionalities = ImmutableSet.builder();
            // These flags connect the blocks below: eyewear needs both tracking and pose, and
            // earrings need pose and the face-art model. The blocks must therefore keep this
            // order: tracking, then pose, then face art.
            boolean hasFaceTracking = false, hasFace3DPose = false;
            if (params.enableMakeup
                    || params.enableFoundationOnly
                    || params.enableFunSticker
                    || params.enableDetailedReshape
                    || params.enableCubeEyewear
                    || params.enableReal3DEyewear
                    || params.enableEarrings) {
                // BaseVenus fills two slots: index 0 selects the classifier file and index 1 the
                // regressor file.
                final String[] classifierVersion = new String[2];
                Preconditions.checkState(venus.GetInternalModelVersion(classifierVersion));
                Log.d(TAG, "internal model versions=" + Arrays.toString(classifierVersion));
                // The asset lookup builds a name from a prefix, a suffix and the reported version;
                // the disk lookup uses only the version. An empty or null result means the file
                // was not found.
                final String classifierModelPath = modelPath.isAssets ? VenusModel$Assets.getPathIfExist(context, modelPath.path, new VenusModel$Assets("YMK_Davinci_", ".tflite", classifierVersion[0]))
                        : VenusModel$Files.getPathIfExist(modelPath.path, new VenusModel$Files(classifierVersion[0]));
                final String regressorModelPath = modelPath.isAssets ? VenusModel$Assets.getPathIfExist(context, modelPath.path, new VenusModel$Assets("YMK_Venus_", ".regressor", classifierVersion[1]))
                        : VenusModel$Files.getPathIfExist(modelPath.path, new VenusModel$Files(classifierVersion[1]));
                if (TextUtils.isEmpty(classifierModelPath) || TextUtils.isEmpty(regressorModelPath)) {
                    Log.w(TAG, "No face tracking model(s) found.");
                } else {
                    final long startSetInternalModelPaths = System.nanoTime();
                    // Both paths are set in one call, together with the configured
                    // advanced-tracking flag; the timing is logged only for diagnostics.
                    Preconditions.checkState(venus.SetInternalModelPaths(classifierModelPath, regressorModelPath, isAdvancedFaceTrackingMode));
                    Log.d(TAG, "SetInternalModelPaths in " + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startSetInternalModelPaths) + " ms");
                    // MAKEUP is reported only once BaseVenus confirms the model is loaded;
                    // otherwise the checkState failure turns into ModuleLoadFailedException.
                    Preconditions.checkState(venus.IsModelLoaded());
                    hasFaceTracking = true;
                    functionalities.add(Functionality.MAKEUP);
                    if (enableAllFeatures) {
                        functionalities.add(Functionality.RESHAPE);
                        functionalities.add(Functionality.FUN_STICKER);
                    }
                }
            }
            // Hair colour depends only on its own segmentation model, not on face tracking.
            if (params.enableHairDye) {
                final String[] hairVersion = new String[1];
                Preconditions.checkState(venus.GetHairColorModelVersion(hairVersion));
                Log.d(TAG, "hair color model versions=" + Arrays.toString(hairVersion));
                final String hairModelPath = modelPath.isAssets ? VenusModel$Assets.getPathIfExist(context, modelPath.path, new VenusModel$Assets("seg_init_net_", ".bin", hairVersion[0]))
                        : VenusModel$Files.getPathIfExist(modelPath.path, new VenusModel$Files(hairVersion[0]));
                if (TextUtils.isEmpty(hairModelPath)) {
                    Log.w(TAG, "No hair color model found.");
                } else {
                    final long startSetHairColorModelPath = System.nanoTime();
                    Preconditions.checkState(venus.SetHairColorModelPath(hairModelPath));
                    Log.d(TAG, "SetHairColorModelPath in " + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startSetHairColorModelPath) + " ms");
                    functionalities.add(Functionality.HAIR_COLOR);
                }
            }
            // The 3D pose model serves makeup, foundation, both eyewear kinds and earrings; fun
            // stickers and reshape do not request it.
            if (params.enableMakeup
                    || params.enableFoundationOnly
                    || params.enableCubeEyewear
                    || params.enableReal3DEyewear
                    || params.enableEarrings) {
                final String[] face3dPoseDetectorVersion = new String[1];
                Preconditions.checkState(venus.GetFace3DPoseModelVersion(face3dPoseDetectorVersion));
                Log.d(TAG, "face 3D pose model versions=" + Arrays.toString(face3dPoseDetectorVersion));
                final String face3dPoseDetectorModelPath = modelPath.isAssets ? VenusModel$Assets.getPathIfExist(context, modelPath.path, new VenusModel$Assets("pose_", ".mtnet", face3dPoseDetectorVersion[0]))
                        : VenusModel$Files.getPathIfExist(modelPath.path, new VenusModel$Files(face3dPoseDetectorVersion[0]));
                if (TextUtils.isEmpty(face3dPoseDetectorModelPath)) {
                    Log.w(TAG, "No face pose model found.");
                } else {
                    final long startSetFace3DPoseModelPath = System.nanoTime();
                    Preconditions.checkState(venus.SetFace3DPoseModelPath(face3dPoseDetectorModelPath));
                    Log.d(TAG, "SetFace3DPoseModelPath in " + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startSetFace3DPoseModelPath) + " ms");
                    hasFace3DPose = true;
                    // Eyewear needs face tracking loaded earlier in this same call; when the pose
                    // model loads without tracking, no eyewear is reported.
                    if (hasFaceTracking && enableAllFeatures) {
                        functionalities.add(Functionality.EYEWEAR);
                        functionalities.add(Functionality.EYEWEAR_3D);
                    }
                }
            }
            // The eyebrow model is loaded for makeup or foundation but adds no entry to the
            // returned set.
            if (params.enableMakeup || params.enableFoundationOnly) {
                final String[] face3dEyebrowModelVersion = new String[1];
                Preconditions.checkState(venus.Get3DEyebrowModelVersion(face3dEyebrowModelVersion));
                Log.d(TAG, "eyebrow 3D model versions=" + Arrays.toString(face3dEyebrowModelVersion));
                final String face3dEyebrowModelPath = modelPath.isAssets ? VenusModel$Assets.getPathIfExist(context, modelPath.path, new VenusModel$Assets("eyebrow_", ".model", face3dEyebrowModelVersion[0]))
                        : VenusModel$Files.getPathIfExist(modelPath.path, new VenusModel$Files(face3dEyebrowModelVersion[0]));
                if (TextUtils.isEmpty(face3dEyebrowModelPath)) {
                    Log.w(TAG, "No eyebrow model found.");
                } else {
                    final long startSet3DEyebrowModelPath = System.nanoTime();
                    Preconditions.checkState(venus.Set3DEyebrowModelPath(face3dEyebrowModelPath));
                    Log.d(TAG, "Set3DEyebrowModelPath in " + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startSet3DEyebrowModelPath) + " ms");
                }
            }
            if (params.enableMakeup
                    || params.enableFoundationOnly
                    || params.enableEarrings) {
                final String[] face3dFaceartModelVersion = new String[1];
                Preconditions.checkState(venus.Get3DFaceartModelVersion(face3dFaceartModelVersion));
                Log.d(TAG, "face art 3D model versions=" + Arrays.toString(face3dFaceartModelVersion));
                final String face3dFaceartModelPath = modelPath.isAssets ? VenusModel$Assets.getPathIfExist(context, modelPath.path, new VenusModel$Assets("faceart_", ".model", face3dFaceartModelVersion[0]))
                        : VenusModel$Files.getPathIfExist(modelPath.path, new VenusModel$Files(face3dFaceartModelVersion[0]));
                if (TextUtils.isEmpty(face3dFaceartModelPath)) {
                    Log.w(TAG, "No face art model found.");
                } else {
                    final long startSet3DFaceartModelPath = System.nanoTime();
                    Preconditions.checkState(venus.Set3DFaceartModelPath(face3dFaceartModelPath));
                    Log.d(TAG, "Set3DFaceartModelPath in " + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startSet3DFaceartModelPath) + " ms");
                    // Earrings are reported only when the pose model has loaded as well, so with
                    // earrings alone enabled both models must be present.
                    if (hasFace3DPose && enableAllFeatures) {
                        functionalities.add(Functionality.EARRINGS);
                    }
                }
            }
            // The occluder file name is fixed, not taken from a native version query. A missing
            // file is not fatal, since the effect may still run without it.
            if (params.enableCubeEyewear) {
                final String eyewearOccluderModelFileName = "eyewear_mean_face_occluder.obb";
                final String eyewearOccluderModelPath = modelPath.isAssets ? VenusModel$Assets.getPathIfExist(context, modelPath.path,
                        new VenusModel$Assets("eyewear_mean_face_occluder", ".obb", eyewearOccluderModelFileName))
                        : VenusModel$Files.getPathIfExist(modelPath.path, new VenusModel$Files(eyewearOccluderModelFileName));
                if (TextUtils.isEmpty(eyewearOccluderModelPath)) {
                    Log.w(TAG, "No eyewear occluder model. Eyewear function may not work.");
                } else {
                    Log.d(TAG, "eyewear occluder model path=" + eyewearOccluderModelPath);
                }
                // The path is written into params even when no file was found, after passing
                // through Nulls.toEmpty.
                params.defaultEyewearOccluderFilePath = Nulls.toEmpty(eyewearOccluderModelPath);
            }
            if (params.enableReal3DEyewear) {
                final String occluderModelFileName = "mean_face_occluder.obb";
                final String occluderModelPath = modelPath.isAssets ? VenusModel$Assets.getPathIfExist(context, modelPath.path,
                        new VenusModel$Assets("mean_face_occluder", ".obb", occluderModelFileName))
                        : VenusModel$Files.getPathIfExist(modelPath.path, new VenusModel$Files(occluderModelFileName));
                if (TextUtils.isEmpty(occluderModelPath)) {
                    Log.w(TAG, "No occluder model. Eyewear function may not work.");
                } else {
                    Log.d(TAG, "occluder model path=" + occluderModelPath);
                }
                // Same handling as the cube-eyewear occluder, stored in the field used for real 3D
                // eyewear.
                params.defaultOccluderFilePath = Nulls.toEmpty(occluderModelPath);
            }
            return functionalities.build();
        } catch (Throwable ex) {
            Log.e(TAG, "Module load failed", ex);
            throw new ModuleLoadFailedException(ex);
        }
    }

    /**
     * The video filter is always the first rearmost plugin and the optional capture source follows
     * it; the live makeup filter holding these plugins then becomes the renderer's filter.
     */
    private void setupFilters(final GPUImageRenderer renderer, final boolean withVideoSource) {
        final CLMakeupLiveFilter liveMakeupFilter = makeupCam.getLiveMakeupCtrl().getFilter();
        final List<CLMakeupLivePluginFilter> plugins = new ArrayList<>();
        plugins.add(videoCtrl.getVideoFilter());
        if (withVideoSource) {
            // Only created on request; otherwise the field stays null, getVideoCaptureSource
            // returns null, and onCameraOpened skips the front-camera update.
            videoCaptureSource = new VideoCaptureSourceImpl();
            plugins.add(videoCaptureSource.source);
        }
        liveMakeupFilter.PluginRearmostFilters(plugins);
        renderer.setFilter(liveMakeupFilter);
    }

    /**
     * Returns the capture source created by setupFilters, or null when the instance was created
     * without a video source.
     */
    public Object getVideoCaptureSource() {
        return videoCaptureSource;
    }

    /**
     * Immutable set computed once by loadModels during construction.
     */
    public Set<Functionality> getAvailableFunctionalities() {
        return availableFunctionalities;
    }

    /**
     * Forwards onCreate to the inner controller; onStarted and onStopped only log.
     */
    public void onCreated() {
        PerfectLib.assertMainThread();
        Log.d(TAG, "onCreated");
        makeupCam.getLiveMakeupCtrl().onCreate();
    }

    public void onStarted() {
        PerfectLib.assertMainThread();
        Log.d(TAG, "onStarted");
    }

    public void onResumed() {
        PerfectLib.assertMainThread();
        Log.d(TAG, "onResumed");
        // Resume and pause are forwarded directly; release() also calls the inner onPause before
        // destroying.
        makeupCam.getLiveMakeupCtrl().onResume();
    }

    public void onPaused() {
        PerfectLib.assertMainThread();
        Log.d(TAG, "onPaused");
        makeupCam.getLiveMakeupCtrl().onPause();
    }

    public void onStopped() {
        PerfectLib.assertMainThread();
        Log.d(TAG, "onStopped");
    }

    public void onDestroyed() {
        PerfectLib.assertMainThread();
        Log.d(TAG, "onDestroyed");

        // Pending capture subscriptions are disposed before the controller is destroyed, so their
        // callbacks are not invoked afterwards.
        taskDisposables.dispose();
        makeupCam.getLiveMakeupCtrl().onDestroy();
    }

    /**
     * Worker-thread call made when the camera opens. The preview size is set before onStartCamera,
     * and applying the effect to the preview is posted to the GL thread instead of running here.
     */
    public void onCameraOpened(final boolean isFrontCamera, final int cameraOrientation, final int previewWidth, final int previewHeight) {
        // Sanity check.
        PerfectLib.assertWorkerThread();

        Log.d(TAG, "onCameraOpened::isFront=" + isFrontCamera + ", cameraOrientation=" + cameraOrientation + ", previewWidth="
                + previewWidth + ", previewHeight=" + previewHeight);

        makeupCam.getLiveMakeupCtrl().setPreviewSize(previewWidth, previewHeight);
        makeupCam.getLiveMakeupCtrl().onStartCamera(isFrontCamera, cameraOrientation);
        makeupCam.runOnGLThread(() -> makeupCam.getLiveMakeupCtrl().onApplyOnPreview());

        // The field is read once into a local so the null check and the use below see the same
        // value.
        final VideoCaptureSourceImpl videoCaptureSource = this.videoCaptureSource;
        if (videoCaptureSource != null) {
            videoCaptureSource.source.setFrontCamera(isFrontCamera);
        }
    }

    /**
     * Feeds one camera frame into the pipeline. The timestamp is taken at arrival in microseconds,
     * for example nanoTime 5000000000 gives 5000000. Setting frameListenerWrapper as the listener
     * means the processed frame is fanned out to VideoCtrl and to the plugins; cameraFrame fills
     * in the orientation fields itself.
     */
    public void sendCameraBuffer(final CameraFrame cameraFrame) {
        // Sanity check.
        PerfectLib.assertWorkerThread();
        assertNotReleased();
        // Called on every frame, so VideoCtrl learns that the preview has started.
        videoCtrl.onPreviewStarted();
        final long timestamp = System.nanoTime() / 1000;
        final FrameProcessingThread.Frame frame = new FrameProcessingThread.Frame();
        frame.data = cameraFrame.data;
        frame.width = cameraFrame.width;
        frame.height = cameraFrame.height;
        frame.listener = frameListenerWrapper;
        frame.timestamp = timestamp;
        frame.needToResetTracking = cameraFrame.needToResetTracking;
        cameraFrame.setFrameOrientation(frame);
        makeupCam.getLiveMakeupCtrl().onPreviewFrame(frame);
    }

    /**
     * Main-thread entry point; the callback is wrapped so that its calls go through
     * Proxies.dispatchUncaughtException.
     */
    public void takePicture(final boolean isFrontCamera, final boolean shouldMirror, final boolean continuously, final boolean shouldCaptureOriginal, final PictureCallback pictureCallback) {
        // Sanity check.
        PerfectLib.assertMainThread();

        Log.d(TAG, "takePicture");

        takePictureInternal(isFrontCamera, shouldMirror, continuously, shouldCaptureOriginal, Proxies.dispatchUncaughtException(PictureCallback.class, pictureCallback));
    }

    /**
     * The capture runs on an io thread and the result or error comes back on the main thread; the
     * subscription is tracked so onDestroyed can drop it.
     */
    private void takePictureInternal(final boolean isFrontCamera, final boolean shouldMirror, final boolean continuously, final boolean shouldCaptureOriginal, final PictureCallback pictureCallback) {
        // Sanity check.
        PerfectLib.assertMainThread();
        assertNotReleased();
        Objects.requireNonNull(pictureCallback, "pictureCallback can't be null");

        Log.d(TAG, "takePicture");

        // Execute in work thread.
        final Disposable d = Single.fromCallable(() -> captureImage(isFrontCamera, shouldMirror, continuously, shouldCaptureOriginal))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(captureResult -> {
                    Log.d(TAG, "takePicture success");
                    // Report success in main thread.
                    pictureCallback.onPictureTaken(captureResult.originalResultImage, captureResult.makeupResultImage);
                }, error -> {
                    Log.e(TAG, "takePicture failed", error);
                    // Report failure in main thread.
                    pictureCallback.onFailure(error);
                });
        taskDisposables.add(d);
    }

    /**
     * Thrown by checkFilterReady and delivered to the caller's onFailure like any other capture
     * error.
     */
    private static final class GpuFilterNotReadyException extends IllegalStateException {
        GpuFilterNotReadyException() {
            super("GPU filter not ready yet.");
        }
    }

    /**
     * The filter reports no output size until it has one, so a capture requested before that fails
     * here instead of reading an empty output.
     */
    private void checkFilterReady() {
        final GPUImageFilter filter = makeupCam.getFilter();
        if (filter.getOutputWidth() <= 0 || filter.getOutputHeight() <= 0) {
            throw new GpuFilterNotReadyException();
        }
    }

    /**
     * Worker-thread capture from the live pipeline. Compared with captureImageFromBuffer, it
     * passes null where that method passes a frame built from an NV21 buffer; the pre-capture
     * listener runs after the result is produced.
     */
    final LiveMakeupCtrl.CaptureResult captureImage(final boolean isFrontCamera, final boolean shouldMirror, final boolean continuously, final boolean shouldCaptureOriginal) {
        // Sanity check.
        PerfectLib.assertWorkerThread();
        checkFilterReady();

        Log.d(TAG, "[takePicture] isFrontCamera=" + isFrontCamera + ", flipForFrontCamera=" + shouldMirror + ", continueCapture=" + continuously + ", needOriginal=" + shouldCaptureOriginal);
        // Take picture, and get CaptureResult.
        final LiveMakeupCtrl.CaptureResult captureResult = makeupCam.getLiveMakeupCtrl().captureBeforeAfterImages(
                !isFrontCamera, shouldMirror, false, continuously, shouldCaptureOriginal, null);
        onPictureTakenListener.onTaken();
        return captureResult;
    }

    /**
     * Captures from a caller-supplied NV21 buffer of the given width and height instead of the
     * live preview; threading and callback handling match takePicture.
     */
    public void takePictureByBuffer(final boolean isFrontCamera,
                                    final boolean shouldMirror,
                                    final boolean continuously,
                                    final boolean shouldCaptureOriginal,
                                    final byte[] nv21Buffer,
                                    final int width,
                                    final int height,
                                    final PictureCallback pictureCallback) {
        // Sanity check.
        PerfectLib.assertMainThread();

        Log.d(TAG, "takePictureByBuffer");

        takePictureByBufferInternal(
                isFrontCamera,
                shouldMirror,
                continuously,
                shouldCaptureOriginal,
                nv21Buffer,
                width,
                height,
                Proxies.dispatchUncaughtException(PictureCallback.class, pictureCallback));
    }

    /**
     * Rejects a null buffer on the main thread, before anything is scheduled.
     */
    private void takePictureByBufferInternal(final boolean isFrontCamera,
                                             final boolean shouldMirror,
                                             final boolean continuously,
                                             final boolean shouldCaptureOriginal,
                                             final byte[] nv21Buffer,
                                             final int width,
                                             final int height,
                                             final PictureCallback pictureCallback) {
        // Sanity check.
        PerfectLib.assertMainThread();
        assertNotReleased();
        Objects.requireNonNull(nv21Buffer, "nv21Buffer can't be null");
        Objects.requireNonNull(pictureCallback, "pictureCallback can't be null");

        Log.d(TAG, "takePictureByBuffer");

        // Execute in work thread.
        final Disposable d = Single.fromCallable(
                () -> captureImageFromBuffer(isFrontCamera, shouldMirror, continuously, shouldCaptureOriginal, nv21Buffer, width, height))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(captureResult -> {
                    Log.d(TAG, "takePictureByBuffer success");
                    // Report success in main thread.
                    pictureCallback.onPictureTaken(captureResult.originalResultImage, captureResult.makeupResultImage);
                }, error -> {
                    Log.e(TAG, "takePictureByBuffer failed", error);
                    // Report failure in main thread.
                    pictureCallback.onFailure(error);
                });
        taskDisposables.add(d);
    }

    /**
     * Converts the buffer into a frame with CameraUtils.PictureTaken.newFrame and passes that
     * frame to the same capture call captureImage uses, so filter readiness and the pre-capture
     * listener behave the same.
     */
    final LiveMakeupCtrl.CaptureResult captureImageFromBuffer(final boolean isFrontCamera,
                                                              final boolean shouldMirror,
                                                              final boolean continuously,
                                                              final boolean shouldCaptureOriginal,
                                                              final byte[] nv21Buffer,
                                                              final int width,
                                                              final int height) {
        // Sanity check.
        PerfectLib.assertWorkerThread();
        checkFilterReady();

        Log.d(TAG, "[takePictureByBuffer] isFrontCamera=" + isFrontCamera + ", flipForFrontCamera=" + shouldMirror + ", continueCapture=" + continuously + ", needOriginal=" + shouldCaptureOriginal);
        // Convert buffer to Frame.
        final FrameProcessingThread.Frame frame = CameraUtils.PictureTaken.newFrame(nv21Buffer, width, height);
        Log.d(TAG, "[takePictureByBuffer] frame=" + frame);
        // Take picture, and get CaptureResult.
        final LiveMakeupCtrl.CaptureResult captureResult = makeupCam.getLiveMakeupCtrl().captureBeforeAfterImages(
                !isFrontCamera, shouldMirror, false, continuously, shouldCaptureOriginal, frame);
        onPictureTakenListener.onTaken();
        return captureResult;
    }

    /**
     * Both methods are invoked on the main thread by the capture subscriptions.
     */
    @Keep
    @KeepPublicClassMembers
    public interface PictureCallback {

        void onPictureTaken(Bitmap image, Bitmap makeupImage);

        void onFailure(Throwable error);

    }

    /**
     * Worker-thread entry point for recording; the encoding size is chosen in
     * startRecordingInternal.
     */
    public void startRecording(final String outputPath,
                               final int width,
                               final int height,
                               final int bitRate,
                               final int frameRate,
                               final VideoCallback videoCallback) {
        // Sanity check.
        PerfectLib.assertWorkerThread();

        Log.d(TAG, "startRecording");

        // Notify video ctrl to start recording in worker thread.
        startRecordingInternal(outputPath, width, height, bitRate, frameRate, videoCallback);
    }

    private void startRecordingInternal(final String outputPath,
                                        final int width,
                                        final int height,
                                        final int bitRate,
                                        final int frameRate,
                                        final VideoCallback videoCallback) {
        // Sanity check.
        PerfectLib.assertWorkerThread();
        assertNotReleased();
        Objects.requireNonNull(videoCallback, "videoCallback can't be null.");

        final boolean isLandscape = PfCommons.getApplicationContext().getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        final int displayRotation = getDisplayRotation();
        // With camera and display angles that are multiples of 90, this is 0 or 90. For example,
        // camera 270 plus display 90 gives 0, and camera 270 plus display 0 gives 90.
        final int rotation = (makeupCam.getLiveMakeupCtrl().getCameraOrientation() + displayRotation) % 180;
        // Traced through all four branches, the result does not depend on isLandscape: width and
        // height are swapped whenever rotation is 0 and passed unchanged when it is 90. For
        // example, 1280x720 with rotation 0 is configured as 720x1280.
        if ((isLandscape && rotation == 0) || (!isLandscape && rotation != 0)) {
            if (isLandscape) {
                videoCtrl.initEncodingConfig(outputPath, height, width, bitRate, frameRate);
            } else {
                videoCtrl.initEncodingConfig(outputPath, width, height, bitRate, frameRate);
            }
        } else {
            if (!isLandscape) {
                videoCtrl.initEncodingConfig(outputPath, height, width, bitRate, frameRate);
            } else {
                videoCtrl.initEncodingConfig(outputPath, width, height, bitRate, frameRate);
            }
        }
        // Encoder callbacks are re-posted through PfCommons.post, not invoked on the thread
        // VideoCtrl calls them from.
        videoCtrl.startRecording(new VideoCtrl.RecordingListener() {
            @Override
            public void onFrameEncoded(final long presentationTimeUs) {
                PfCommons.post(() -> videoCallback.onFrameEncoded(presentationTimeUs));
            }

            @Override
            public void onFailure(final Throwable error) {
                PfCommons.post(() -> videoCallback.onFailure(error));
            }
        });
    }

    /**
     * Converts the display's Surface rotation constant to degrees; an unknown value counts as 0.
     */
    private static int getDisplayRotation() {
        final WindowManager ws = (WindowManager) Objects.requireNonNull(PfCommons.getApplicationContext().getSystemService(Context.WINDOW_SERVICE),
                "Can't get WINDOW_SERVICE.");
        final int rotation = ws.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    @Keep
    @KeepPublicClassMembers
    public interface VideoCallback {

        void onFrameEncoded(long presentationTimeUs);

        void onFailure(Throwable error);

    }

    /**
     * Worker-thread stop; it goes through resetRecording, which rejects the call once the instance
     * is released.
     */
    public void stopRecording() {
        // Sanity check.
        PerfectLib.assertWorkerThread();

        Log.d(TAG, "stopRecording");

        // Notify video ctrl to stop recording in worker thread.
        resetRecording();
    }

    private void resetRecording() {
        // Sanity check.
        PerfectLib.assertWorkerThread();
        assertNotReleased();

        resetVideoState();
    }

    /**
     * Has no release check, so the release task can call it directly after releaseTask is already
     * set; it still requires a worker thread, which is why release schedules it on io.
     */
    final void resetVideoState() {
        // Sanity check.
        PerfectLib.assertWorkerThread();

        // Notify video ctrl to reset state in worker thread.
        videoCtrl.resetAllState();
    }

    /**
     * Adapts a caller's MakeupPlugin to the filter chain. GL lifecycle, drawing and the enabled
     * flag are forwarded, and as a frame listener it passes only each frame's timestamp to
     * onFrameReady.
     */
    private static final class MakeupPluginFilter extends CLMakeupLivePluginFilter implements GPUImageRenderer.OnFrameAvailableListener {

        private final MakeupPlugin plugin;

        MakeupPluginFilter(final MakeupPlugin plugin) {
            this.plugin = plugin;
        }

        @Override
        public void onInit() {
            plugin.onInit();
        }

        @Override
        public void onOutputSizeChanged(final int width, final int height) {
            plugin.onOutputSizeChanged(width, height);
        }

        @Override
        public void onDestroy() {
            plugin.onDestroy();
        }

        @Override
        public void onDraw(final int textureHandle, final FloatBuffer vertexBuffer, final FloatBuffer textureBuffer) {
            plugin.onDraw(textureHandle, vertexBuffer, textureBuffer);
        }

        @Override
        public boolean GetEnabled() {
            return plugin.isEnabled();
        }

        @Override
        public void onFrameAvailable(final Object o) {
            dispatchFrame((GPUImageRenderer.YUVBuffer) o);
        }

        public void dispatchFrame(final GPUImageRenderer.YUVBuffer frame) {
            plugin.onFrameReady(frame.getTimestamp());
        }
    }

    /**
     * Fans each processed frame out to every registered listener in insertion order. The
     * ConcurrentLinkedQueue lets setPlugin add or remove listeners while a frame is being
     * dispatched, without ConcurrentModificationException.
     */
    final static class OnFrameAvailableListenerWrapper implements GPUImageRenderer.OnFrameAvailableListener {

        private final Queue<GPUImageRenderer.OnFrameAvailableListener<? super GPUImageRenderer.YUVBuffer>> listeners = new ConcurrentLinkedQueue<>();

        @Override
        public void onFrameAvailable(final Object o) {
            dispatchFrame((GPUImageRenderer.YUVBuffer) o);
        }

        public void dispatchFrame(final GPUImageRenderer.YUVBuffer frame) {
            for (final GPUImageRenderer.OnFrameAvailableListener<? super GPUImageRenderer.YUVBuffer> listener : listeners) {
                listener.onFrameAvailable(frame);
            }
        }

        void addListener(final GPUImageRenderer.OnFrameAvailableListener<? super GPUImageRenderer.YUVBuffer> listener) {
            listeners.add(listener);
        }

        boolean removeListener(final GPUImageRenderer.OnFrameAvailableListener<? super GPUImageRenderer.YUVBuffer> listener) {
            return listeners.remove(listener);
        }
    }

    /**
     * Declared here but initialised, like every field initialiser, before the constructor body
     * that registers the VideoCtrl listener.
     */
    private final OnFrameAvailableListenerWrapper frameListenerWrapper = new OnFrameAvailableListenerWrapper();

    /**
     * Toggles the before/after comparison on the live filter, calling it directly from the
     * caller's thread rather than posting to the GL thread.
     */
    public void enableComparison(final boolean enabled) {
        Log.d(TAG, "enableComparison::enabled=" + enabled);
        assertNotReleased();
        makeupCam.getLiveMakeupCtrl().getFilter().SetCompareEnable(enabled);
    }

    /**
     * Moves the comparison separator on the live filter, also called directly from the caller's
     * thread.
     */
    public void setComparisonPosition(final float position) {
        Log.d(TAG, "setComparisonPosition::position=" + position);
        assertNotReleased();
        makeupCam.getLiveMakeupCtrl().getFilter().SetCompareSeparatorPosition(position);
    }

    /**
     * Snapshot of the last processed frame. faceRect stays null unless OPTION_FACE_RECT is
     * requested, and its rectangles are normalised to the 0..1 range.
     */
    @Keep
    @KeepPublicClassMembers
    public static class FrameInfo {
        /**
         * Passed to {@link #getCurrentFrameInfo(int)} with {@code option} if you want to get information about face rectangles.
         */
        public static final int OPTION_FACE_RECT = 1 << 0;

        public int faceCount;

        public RectF[] faceRect;
    }

    public FrameInfo getCurrentFrameInfo(final int options) {
        return buildFrameInfo(options);
    }

    /**
     * Count and rectangles are read under frameInfoLock, so both come from the same frame even
     * while the processing thread updates them.
     */
    private FrameInfo buildFrameInfo(final int options) {
        assertNotReleased();

        final FrameInfo frameInfo = new FrameInfo();
        final LiveMakeupCtrl makeupCtrl = makeupCam.getLiveMakeupCtrl();
        synchronized (makeupCtrl.frameInfoLock) {
            frameInfo.faceCount = makeupCtrl.frameFaceCount;
            if ((options & FrameInfo.OPTION_FACE_RECT) == FrameInfo.OPTION_FACE_RECT) {
                fillFaceRects(frameInfo);
            }
        }

        return frameInfo;
    }

    /**
     * Divides pixel rectangles by the frame size to get 0..1 coordinates, then rotates them by the
     * difference between detection and render rotation. For example, with a 640x480 frame and
     * detection at 90, a left edge of 48 becomes 48/480 = 0.1.
     */
    private void fillFaceRects(final FrameInfo frameInfo) {
        final LiveMakeupCtrl makeupCtrl = makeupCam.getLiveMakeupCtrl();
        final int faceCount = makeupCtrl.frameFaceCount;
        frameInfo.faceRect = new RectF[faceCount];
        for (int i = 0; i < faceCount; ++i) {
            // When detection is at 0 or 180, x is divided by width; at 90 or 270 the axes are
            // swapped, so x is divided by height.
            if (makeupCtrl.frameDetectRotation % 180 == 0) {
                Rect rect;
                frameInfo.faceRect[i] = new RectF((float) (rect = makeupCtrl.frameFaceRects[i]).left / makeupCtrl.frameWidth,
                        (float) rect.top / makeupCtrl.frameHeight,
                        (float) rect.right / makeupCtrl.frameWidth,
                        (float) rect.bottom / makeupCtrl.frameHeight);
            } else {
                Rect rect;
                frameInfo.faceRect[i] = new RectF((float) (rect = makeupCtrl.frameFaceRects[i]).left / makeupCtrl.frameHeight,
                        (float) rect.top / makeupCtrl.frameWidth,
                        (float) rect.right / makeupCtrl.frameHeight,
                        (float) rect.bottom / makeupCtrl.frameWidth);
            }
            // Each angle and its equivalent 360 apart share a case. For diff 90, (0.1, 0.2, 0.3,
            // 0.5) becomes (0.2, 0.7, 0.5, 0.9); diff 0 and any value not listed leave the
            // rectangle as it is.
            final int diff = makeupCtrl.frameDetectRotation - makeupCtrl.frameRenderRotation;
            switch (diff) {
                case -270: // fall-through
                case 90: {
                    RectF old = frameInfo.faceRect[i];
                    frameInfo.faceRect[i] = new RectF(old.top, 1 - old.right,
                            old.bottom, 1 - old.left);
                    break;
                }
                case -180: // fall-through
                case 180: {
                    RectF old = frameInfo.faceRect[i];
                    frameInfo.faceRect[i] = new RectF(1 - old.right, 1 - old.bottom,
                            1 - old.left, 1 - old.top);
                    break;
                }
                case -90: // fall-through
                case 270: {
                    RectF old = frameInfo.faceRect[i];
                    frameInfo.faceRect[i] = new RectF(1 - old.bottom, old.left,
                            1 - old.top, old.right);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Holds at most one plugin filter per position. An EnumMap is not thread-safe, so every access
     * is synchronised on this map.
     */
    private final Map<PluginPosition, MakeupPluginFilter> pluginFilters = new EnumMap<>(PluginPosition.class);

    /**
     * Installs a plugin at the given position, replacing any earlier one there; a null plugin only
     * removes it.
     */
    public void setPlugin(final MakeupPlugin plugin, final PluginPosition pluginPosition) {
        setPluginInternal(plugin, pluginPosition);
    }

    private void setPluginInternal(final MakeupPlugin plugin, final PluginPosition pluginPosition) {
        Objects.requireNonNull(pluginPosition, "pluginPosition can't be null");
        // Unplugging always comes first, so a replaced plugin leaves both the filter chain and the
        // frame fan-out before the new one is added.
        synchronized (pluginFilters) {
            unplugFilters(pluginPosition);
            if (plugin != null) {
                plugFilter(new MakeupPluginFilter(plugin), pluginPosition);
            }
        }
    }

    /**
     * Detaches every filter at that end of the live filter, then drops the stored plugin and its
     * frame listener.
     */
    private void unplugFilters(final PluginPosition pluginPosition) {
        switch (pluginPosition) {
            case FRONT:
                makeupCam.getLiveMakeupCtrl().getFilter().UnplugFrontFilters();
                break;
            case BACK:
                makeupCam.getLiveMakeupCtrl().getFilter().UnplugRearFilters();
                break;
        }
        final MakeupPluginFilter oldPlugin = pluginFilters.remove(pluginPosition);
        frameListenerWrapper.removeListener(oldPlugin);
    }

    /**
     * Attaches the filter at the chosen end, records it for later removal, and registers it so it
     * also receives frame timestamps.
     */
    private void plugFilter(final MakeupPluginFilter filter, final PluginPosition pluginPosition) {
        switch (pluginPosition) {
            case FRONT:
                makeupCam.getLiveMakeupCtrl().getFilter().PluginFrontFilters(Collections.<CLMakeupLivePluginFilter>singletonList(filter));
                break;
            case BACK:
                makeupCam.getLiveMakeupCtrl().getFilter().PluginRearFilters(Collections.<CLMakeupLivePluginFilter>singletonList(filter), false);
                break;
        }
        pluginFilters.put(pluginPosition, filter);
        frameListenerWrapper.addListener(filter);
    }

    /**
     * Applies only to the video filter, which renders the watermark set at construction.
     */
    public void setWatermarkPosition(final WatermarkPosition watermarkPosition) {
        Objects.requireNonNull(watermarkPosition, "position can't be null");
        videoCtrl.getVideoFilter().setWatermarkPosition(watermarkPosition);
    }

    @Keep
    @KeepPublicClassMembers
    public interface PupilAnalysisCallback {

        void onAnalyze(PupilData pupilData, PupilQualityCheck pupilQualityCheck);

    }

    /**
     * A non-null callback turns hair-cam mode off and installs a bridge that wraps the native
     * pupil data and re-posts the callback through PfCommons.post. A null callback removes the
     * bridge and re-evaluates hair-cam mode through applyEffectsAsync on the GL thread.
     */
    public void setPupilAnalysisCallback(final PupilAnalysisCallback pupilAnalysisCallback) {
        Log.d(TAG, "setPupilAnalysisCallback");

        if (pupilAnalysisCallback != null) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> makeupCam.getLiveMakeupCtrl().enableHairCam(false));
            makeupCam.getLiveMakeupCtrl().setPupilAnalysisCallback(
                    (pupilInfo, pupilQualityCheckInfo) -> {
                        final PupilData pupilData = new PupilData(pupilInfo);
                        final PupilQualityCheck pupilQualityCheck = new PupilQualityCheck(pupilQualityCheckInfo);
                        PfCommons.post(() -> pupilAnalysisCallback.onAnalyze(pupilData, pupilQualityCheck));
                    });
        } else {
            makeupCam.getLiveMakeupCtrl().setPupilAnalysisCallback(null);
            makeupCam.runOnGLThread(this::applyEffectsAsync);
        }
    }

    public void setPupilDistance(final float pupilDistance) {
        // Rejects NaN and negative values but allows 0. Float.compare ranks -0.0f below 0.0f, so
        // -0.0f is rejected as well.
        Preconditions.checkArgument(!Float.isNaN(pupilDistance), "pupilDistance shouldn't be NaN");
        Preconditions.checkArgument(Float.compare(pupilDistance, 0.0F) >= 0, "pupilDistance shouldn't be less than 0");

        Log.d(TAG, "setPupilDistance");

        // The same distance goes to both the cube eyewear and the 3D object settings, applied on
        // the GL thread.
        makeupCam.runOnGLThread(() -> {
            makeupCam.getLiveMakeupCtrl().getFilter().SetCubeEyewearUserPupilDistanceWithIndex(pupilDistance);
            makeupCam.getLiveMakeupCtrl().getFilter().setIsObject3DUserPupilDistance(pupilDistance);
        });
    }

    /**
     * Main-thread release; repeated calls share a single release task, and each caller's
     * onReleased is invoked when it finishes.
     */
    public void release(final ReleaseCallback releaseCallback) {
        PerfectLib.assertMainThread();
        Objects.requireNonNull(releaseCallback, "releaseCallback can't be null");

        Log.d(TAG, "release");

        // Execute in main thread.
        releaseInternal(Proxies.dispatchUncaughtException(ReleaseCallback.class, releaseCallback));
    }

    /**
     * Creates the release task at most once; later calls only attach another listener. Setting
     * releaseTask also makes assertNotReleased start rejecting calls before the release has
     * finished.
     */
    private void releaseInternal(final ReleaseCallback releaseCallback) {
        // Sanity check.
        PerfectLib.assertMainThread();

        if (releaseTask.get() != null) {
            Log.d(TAG, "Listen to existed release task.");
            listenReleaseTask(releaseCallback);
            return;
        }
        // Create a release task.
        final Single<String> task = Single.fromCallable(() -> {
                    PerfectLib.assertMainThread();
                    // Pause before onDestroyed.
                    makeupCam.getLiveMakeupCtrl().onPause();

                    // Video state is reset in the background without blocking; this path skips the
                    // release check that resetRecording would fail now that the task is set.
                    Completable.fromAction(this::resetVideoState)
                            .subscribeOn(Schedulers.io())
                            .subscribe(CompletableObservers.nop());

                    onDestroyed();
                    return TAG;
                })
                .observeOn(Schedulers.io()) // switch to work thread to check pending tasks
                .map(s -> {
                    // Waiting for the processing thread happens on io so the main thread is not
                    // blocked.
                    makeupCam.getLiveMakeupCtrl().waitForProcessingThreadEnd();
                    return s;
                })
                .onErrorReturn(error -> {
                    Log.e(TAG, "release failed", error);
                    return TAG; // ignore error on release
                })
                .cache();
        // Try to start the task
        if (releaseTask.compareAndSet(null, task)) {
            Log.d(TAG, "Ready to release instance.");
        } else {
            Log.d(TAG, "Already has release task");
        }
        // Start to listen release task.
        listenReleaseTask(releaseCallback);
    }

    /**
     * doOnTerminate fires onReleased on the main thread once the shared task ends; because
     * onErrorReturn turns every error into a value, the error branch is not expected to run.
     */
    private void listenReleaseTask(final ReleaseCallback releaseCallback) {
        final Single<String> task = releaseTask.get();
        task.observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(releaseCallback::onReleased)
                .subscribe(s -> Log.d(TAG, "Instance released."),
                        error -> {
                            throw new AssertionError("Shouldn't get here.");
                        });
    }

    /**
     * Non-null as soon as release() begins, and it stays set; it serves both as the shared task
     * and as the released flag.
     */
    private final AtomicReference<Single<String>> releaseTask = new AtomicReference<>();

    /**
     * Called by capture, recording, frame-info and comparison methods; lifecycle and plugin
     * methods do not check it.
     */
    void assertNotReleased() {
        if (releaseTask.get() != null) {
            throw new IllegalStateException("Instance is already released.");
        }
    }

    @Keep
    @KeepPublicClassMembers
    public interface ReleaseCallback {

        void onReleased();

    }

    private final Set<Functionality> availableFunctionalities;

    /**
     * Delivered on the main thread by create(CameraView, ...).
     */
    @Keep
    @KeepPublicClassMembers
    public interface CreateCallback {
        void onSuccess(MakeupCam makeupCam);

        void onFailure(Throwable error);
    }

    /**
     * Delivered on the main thread together with the offscreen renderer that createInternal
     * builds.
     */
    @Keep
    @KeepPublicClassMembers
    public interface CreateCallback2 {
        void onSuccess(MakeupCam makeupCam, FramebufferRenderer framebufferRenderer);

        void onFailure(Throwable error);
    }

    /**
     * Assigned only by setupFilters during construction, when a video source is requested.
     */
    private VideoCaptureSourceImpl videoCaptureSource;

    /**
     * Volatile because it is replaced from another thread and read on the io thread after each
     * capture.
     */
    volatile OnPictureTakenListener onPictureTakenListener = OnPictureTakenListener.NOP;
}
