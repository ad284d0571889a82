/*
 * Runs live make-up on camera preview frames. onPreviewFrame hands each frame to a processing
 * thread, and all engine work for that frame happens under ApplyEffectCtrl.VENUS_WRITE_LOCK: the
 * one-time eye model setup, pushing the current LiveSettingCtrl and earring settings, tracking,
 * reading face rectangles and make-up metadata, and any task left by setupEarringSettings. Next,
 * the detected faces are published under frameInfoLock, the frame goes to the renderer, and pupil
 * distance is reported if a callback is set. Pausing skips frames. onDestroy ends the thread,
 * which then deletes the engine. Capture can run the same path on the caller's thread before
 * taking a renderer snapshot.
 */
package com.renvivel.perfectlib.makeupcam.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.renvivel.common.PfCommons;
import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.core.BaseVenus;
import com.renvivel.perfectlib.core.LiveMetadataCtrl;
import com.renvivel.perfectlib.jniproxy.CUIMakeupLive;
import com.renvivel.perfectlib.jniproxy.VN_BlushType;
import com.renvivel.perfectlib.makeupcam.utility.CameraUtils;
import com.renvivel.perfectlib.ymk.engine.DecodeListener;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableSet;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.GPUImageRenderer;
import com.torletro.clgpuimage.Rotation;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Live make-up on camera frames: each frame is tracked by the engine on a processing thread with
 * the current settings, its make-up metadata goes to the filter, and the frame goes to the
 * renderer; the faces found are kept as the current frame information.
 */
public final class LiveMakeupCtrl implements LiveMakeupCtrlInterface {

    private static final String TAG = "LiveMakeupCtrl";
    /**
     * Earring slot limits: setupEarringSettings keeps at most 20 earrings and at most 10 objects
     * per earring, and ignores the rest of the lists it is given.
     */
    private static final int EARRING_COUNT_MAX = 20;
    private static final int OBJECT_COUNT_MAX = 10;

    /** Told of the pupil distance and the quality of its measurement. */
    @FunctionalInterface
    public interface PupilAnalysisCallback {
        /**
         * Called on the thread that processed the frame, and only when both the distance and its
         * quality check were read from the engine.
         */
        void onAnalyze(PupilInfo pupilInfo, PupilQualityCheckInfo pupilQualityCheckInfo);
    }

    /** Pupil distance as the engine measures it. */
    public static final class PupilInfo {
        public float pupilDistance;
    }

    /** The engine's check of a pupil measurement: 0 good, higher values worse. */
    public static final class PupilQualityCheckInfo {
        public int trafficLight;
    }

    /** A picture taken from the camera: without and with make-up. */
    public static final class CaptureResult {
        public final Bitmap originalResultImage;
        public final Bitmap makeupResultImage;

        CaptureResult(final Bitmap originalResultImage, final Bitmap makeupResultImage) {
            this.originalResultImage = originalResultImage;
            this.makeupResultImage = makeupResultImage;
        }
    }

    final BaseVenus venus;
    private final GPUImageRenderer renderer;
    private final CLMakeupLiveFilter filter;
    /**
     * Read once at construction; it sets the length of every per-face array below and the face
     * limit given to the engine.
     */
    final int maxFaceCount = CUIMakeupLive.GetMaxDetectedFaceCount();
    private final LiveSettingCtrl settingCtrl = new LiveSettingCtrl();
    private final LiveMetadataCtrl metadataCtrl;
    private final FunStickerHelper funStickerHelper;
    private final LiveParameters.Eyebrow eyebrow = new LiveParameters.Eyebrow(settingCtrl);
    private final LiveParameters.Reshape[] reshapes;
    /**
     * Holds the eyebrow and one Reshape per face slot; applyParameters calls update on each before
     * every frame is tracked.
     */
    private final Collection<LiveParameters> parameterSet;
    /**
     * Reused for every frame and filled by the engine; faceRects[i] counts only where
     * faceDetected[i] is true.
     */
    private final Rect[] faceRects;
    private final boolean[] faceDetected;
    private final boolean[] skinTonerEnabled;
    private final int[] glowIntensities;
    /**
     * Serves both as the flag and as the monitor that waitEyeModelInitialized waits on.
     */
    private final AtomicBoolean eyeModelReady = new AtomicBoolean(false);
    private final ProcessingThread processingThread;

    /**
     * Earring data is written by setupEarringSettings and read by applyParameters, both under the
     * engine write lock; only the first earringCount slots are meaningful.
     */
    private final PointF3D[] earringAnchors = new PointF3D[EARRING_COUNT_MAX];
    private final PointF3D[] earringOffsets = new PointF3D[EARRING_COUNT_MAX];
    private final int[] earringTypes = new int[EARRING_COUNT_MAX];
    private final int[] earringSizes = new int[EARRING_COUNT_MAX];
    private final EarringObjectSettings[][] earringSettings = new EarringObjectSettings[EARRING_COUNT_MAX][OBJECT_COUNT_MAX];
    private int earringCount;
    /**
     * Set by setupEarringSettings; on the next processed frame it runs once under the engine lock,
     * after tracking, and is then cleared.
     */
    private Runnable pendingTask;

    /**
     * These fields are written from caller threads and read on the processing thread without a
     * lock, which is why they are volatile.
     */
    private volatile int skinSmoothStrength;
    private volatile int previewWidth;
    private volatile int previewHeight;
    private volatile boolean frontCamera;
    private volatile int cameraOrientation;
    private volatile boolean paused;
    private volatile PupilAnalysisCallback pupilAnalysisCallback;
    /**
     * The most recently processed frame; capture falls back to it when no frame is given.
     */
    private volatile FrameProcessingThread.Frame lastFrame;

    /** Guards the frame information below, which always describes one and the same frame. */
    public final Object frameInfoLock = new Object();
    public int frameFaceCount;
    /**
     * Replaced with a new array on each frame rather than filled in place, so a reader keeps a
     * consistent array; it starts empty.
     */
    public Rect[] frameFaceRects = new Rect[0];
    public int frameWidth;
    public int frameHeight;
    /** Rotation of the frame as the engine tracked it. */
    public int frameDetectRotation;
    /** Rotation of the frame as it is shown. */
    public int frameRenderRotation;

    LiveMakeupCtrl(final BaseVenus venus, final GPUImageRenderer renderer, final CLMakeupLiveFilter filter,
                   final ApplyEffectCtrl.Params params, final boolean enableAdditionalFeatures) {
        this.venus = venus;
        this.renderer = renderer;
        this.filter = filter;
        // The face limit matches the length of the per-face arrays allocated below.
        venus.SetMaxDetectedFaceNumber(maxFaceCount);
        venus.SetTrackingMode(true);
        metadataCtrl = new LiveMetadataCtrl(venus, filter);
        faceRects = new Rect[maxFaceCount];
        for (int i = 0; i < maxFaceCount; i++) {
            faceRects[i] = new Rect();
        }
        faceDetected = new boolean[maxFaceCount];
        final ImmutableSet.Builder<LiveParameters> builder = ImmutableSet.builder();
        builder.add(eyebrow);
        reshapes = new LiveParameters.Reshape[maxFaceCount];
        for (int i = 0; i < maxFaceCount; i++) {
            reshapes[i] = new LiveParameters.Reshape(settingCtrl);
            builder.add(reshapes[i]);
        }
        parameterSet = builder.build();
        skinTonerEnabled = new boolean[maxFaceCount];
        glowIntensities = new int[maxFaceCount];
        funStickerHelper = FunStickerHelper.create(PfCommons.getApplicationContext(), venus, filter, new Object());
        processingThread = new ProcessingThread();
    }

    private final class ProcessingThread extends FrameProcessingThread {
        ProcessingThread() {
            super("LiveMakeupCtrl");
        }

        @Override
        protected void processing(final Frame frame) {
            // Paused frames are dropped without tracking or rendering. Any Throwable is caught and
            // logged, so one failing frame does not end the thread.
            if (frame == null || paused) {
                return;
            }
            try {
                processFrame(frame);
            } catch (Throwable t) {
                Log.e(TAG, "Process frame failed. " + frame, t);
            }
        }

        /** The engine is deleted here, after the last frame, on this thread. */
        @Override
        public void run() {
            // The finally block deletes the engine even when the loop ends by an exception, and it
            // does so on this thread, so it never happens while a frame is being processed here.
            try {
                super.run();
            } finally {
                venus.delete();
            }
        }
    }

    // ---- lifecycle ----

    public void onCreate() {
        Log.d(TAG, "onCreate");
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    /** Stops taking frames; the processing thread ends after the frame it is on. */
    public void onDestroy() {
        // paused is set first so frames still queued are skipped. Clearing stickers is posted to
        // the processing thread before it is told to quit.
        paused = true;
        processingThread.post(funStickerHelper::clearStickers);
        processingThread.quit();
    }

    /** Blocks until the processing thread has ended and the engine is deleted. */
    public void waitForProcessingThreadEnd() {
        try {
            processingThread.join();
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the method returns, possibly before the thread
            // has ended.
            Thread.currentThread().interrupt();
        }
    }

    // ---- camera ----

    public void setPreviewSize(final int width, final int height) {
        previewWidth = width;
        previewHeight = height;
    }

    /**
     * These values take effect on the next onApplyOnPreview and on frames whose own orientation is
     * negative.
     */
    public void onStartCamera(final boolean isFrontCamera, final int orientation) {
        frontCamera = isFrontCamera;
        cameraOrientation = orientation;
    }

    /** On the GL thread: turns and mirrors the preview for the camera in use. */
    public void onApplyOnPreview() {
        filter.SetCameraRotation(cameraOrientation);
        renderer.setRotation(Rotation.fromInt(cameraOrientation), frontCamera, false);
    }

    public int getCameraOrientation() {
        return cameraOrientation;
    }

    /** Hands the frame to the processing thread; a frame still waiting there is replaced. */
    public void onPreviewFrame(final FrameProcessingThread.Frame frame) {
        processingThread.sendNewFrame(frame);
    }

    public void enableHairCam(final boolean enable) {
        filter.SetFeatureEnablement(CLMakeupLiveFilter.MakeupLiveFeatures.HAIR_DYE, enable);
    }

    public void setPupilAnalysisCallback(final PupilAnalysisCallback callback) {
        // A non-null callback turns on the engine's quality check and restarts estimation for face
        // 0. The callback is stored only after the engine calls, so frames see it only once
        // estimation has been set up.
        final boolean analyze = callback != null;
        ApplyEffectCtrl.VENUS_WRITE_LOCK.lock();
        try {
            venus.EnableTrafficLightForEstimatingPD(analyze);
            if (analyze) {
                venus.RestartEstimatingPupilDistance(0);
            }
        } finally {
            ApplyEffectCtrl.VENUS_WRITE_LOCK.unlock();
        }
        pupilAnalysisCallback = callback;
    }

    // ---- frames ----

    private void processFrame(final FrameProcessingThread.Frame frame) {
        // Runs before the settings are applied and the frame is tracked; after the first success
        // it returns at once.
        initEyeModel();
        final Runnable task;
        int faceCount = 0;
        final Rect[] rects;
        // One hold of the write lock covers applying settings, tracking and reading results, so
        // earring or smoothing changes from other threads cannot land between these steps.
        ApplyEffectCtrl.VENUS_WRITE_LOCK.lock();
        try {
            applyParameters();
            // A frame flagged for reset is fully analysed rather than tracked from the previous
            // frame.
            if (frame.needToResetTracking) {
                venus.AnalyzeFrameYUV420Biplanar(frame.data, frame.width, frame.height, 0, false);
            } else {
                venus.TrackYUV420Biplanar(frame.data, frame.width, frame.height, 0, false, true, false);
            }
            // When the rectangles cannot be read, every face is treated as undetected; the stale
            // rectangle values are then ignored.
            if (!venus.GetFaceRectangle(faceRects, faceDetected)) {
                Arrays.fill(faceDetected, false);
            }
            metadataCtrl.retrieveMetadata();
            if (funStickerHelper.isFunStickerEnabled()) {
                funStickerHelper.updateStickerData(metadataCtrl.getStickerDatas());
            }
            // The task runs after this frame was tracked with the new earring settings. It is
            // cleared only after it returns, so a task that throws runs again on the next frame.
            task = pendingTask;
            if (task != null) {
                task.run();
                pendingTask = null;
            }
            metadataCtrl.setupMetadata(faceDetected);
            for (boolean detected : faceDetected) {
                if (detected) {
                    faceCount++;
                }
            }
            // Packs the detected faces into a dense array of copies, because faceRects is
            // overwritten by the next frame. For example, faceDetected {true, false, true} gives
            // faceCount 2 and copies of faceRects[0] and faceRects[2].
            rects = new Rect[faceCount];
            for (int i = 0, j = 0; i < faceDetected.length; i++) {
                if (faceDetected[i]) {
                    rects[j++] = new Rect(faceRects[i]);
                }
            }
        } finally {
            ApplyEffectCtrl.VENUS_WRITE_LOCK.unlock();
        }
        // Filled in after the engine lock is released, all under frameInfoLock, so a reader never
        // mixes values from two frames.
        synchronized (frameInfoLock) {
            frameFaceCount = faceCount;
            frameFaceRects = rects;
            frameWidth = frame.width;
            frameHeight = frame.height;
            // Always 0 because the analyse and track calls above pass a rotation of 0.
            frameDetectRotation = 0;
            // A negative frame orientation falls back to the camera orientation; for example, -1
            // with a camera at 90 gives 90.
            frameRenderRotation = frame.frameOrientation >= 0 ? frame.frameOrientation : cameraOrientation;
        }
        lastFrame = frame;
        renderer.setYUVBuffer(frame.createBuffer(), frame.listener);
        analyzePupils();
    }

    private void analyzePupils() {
        // The volatile field is read once, so clearing the callback during this call does not
        // cause a null call.
        final PupilAnalysisCallback callback = pupilAnalysisCallback;
        if (callback == null) {
            return;
        }
        final DecodeListener pd = new DecodeListener();
        final DecodeListener trafficLight = new DecodeListener();
        final boolean measured;
        ApplyEffectCtrl.VENUS_WRITE_LOCK.lock();
        try {
            // Because of the short-circuit, the quality check is read only when the distance was
            // read, and the callback fires only when both reads succeed.
            measured = venus.GetEstimatedPupilDistance(0, pd) && venus.GetTrafficLightCheckResult(trafficLight);
        } finally {
            ApplyEffectCtrl.VENUS_WRITE_LOCK.unlock();
        }
        if (measured) {
            final PupilInfo info = new PupilInfo();
            info.pupilDistance = pd.value;
            final PupilQualityCheckInfo check = new PupilQualityCheckInfo();
            check.trafficLight = trafficLight.value;
            callback.onAnalyze(info, check);
        }
    }

    /**
     * The preview size is read at this moment, so a later setPreviewSize does not reach the eye
     * contact model. Since capture can call processFrame on another thread, two threads may both
     * pass this check before the flag is set.
     */
    private void initEyeModel() {
        if (eyeModelReady.get()) {
            return;
        }
        ApplyEffectCtrl.VENUS_WRITE_LOCK.lock();
        try {
            venus.InitialEyeModelCommonInfo(EyeModel.POINTS_EYESHADOW_MODEL_SAMPLE, 450, 300);
            venus.InitialEyeContactModelCommonInfo(200, 200);
            venus.GetEyeContactModelParameters(previewWidth, previewHeight, settingCtrl.getEyeContactPyramidStartLevel(),
                    settingCtrl.getEyeContactPyramidLevelCount(), settingCtrl.getEyeContactModelArraySize());
        } finally {
            ApplyEffectCtrl.VENUS_WRITE_LOCK.unlock();
        }
        // The flag is set and notifyAll is called under the monitor, so a waiter that has just
        // checked the flag cannot miss the wakeup.
        synchronized (eyeModelReady) {
            eyeModelReady.set(true);
            eyeModelReady.notifyAll();
        }
    }

    /** Pushes the current settings to the engine; called under the engine lock. */
    private void applyParameters() {
        for (LiveParameters param : parameterSet) {
            param.update();
        }
        // Every face slot gets the same toner switch and glow value.
        Arrays.fill(skinTonerEnabled, settingCtrl.isEnabled(BeautyMode.SKIN_TONER));
        final FoundationPayload fdPayload = (FoundationPayload) settingCtrl.getPayload(BeautyMode.SKIN_TONER);
        // A missing payload or the -1000 marker gives a glow of 0 and a smoothing value of -1. For
        // example, a payload of (-1000, 35) gives glow 0 on every face and smoothing 35.
        Arrays.fill(glowIntensities, fdPayload == null || fdPayload.glowIntensity == -1000 ? 0 : fdPayload.glowIntensity);
        final int skinSmoothIntensity = fdPayload == null || fdPayload.smoothIntensity == -1000 ? -1 : fdPayload.smoothIntensity;
        final LiveParameters.Eyebrow.Setting eyebrowSetting = eyebrow.getSetting();
        final boolean eyeContactEnabled = settingCtrl.isEnabled(BeautyMode.EYE_CONTACT);
        final int eyeContactIntensity = eyeContactEnabled ? settingCtrl.getSizeIntensity() : 0;
        // Without a blush payload, blush is sent as matte with a shimmer density of 0.
        VN_BlushType blushType = VN_BlushType.VN_BLUSH_MATTE;
        float blushShimmerDensity = 0;
        final BlushPayload blush = (BlushPayload) settingCtrl.getPayload(BeautyMode.BLUSH);
        if (blush != null) {
            blushType = blush.blushType;
            blushShimmerDensity = blush.shimmerDensity;
        }
        // These two eyebrow flags are sent only while eyebrows are enabled; otherwise the engine
        // keeps whatever values it had before.
        if (settingCtrl.isEnabled(BeautyMode.EYE_BROW)) {
            venus.SetEnableEyebrowGoldenRatio(eyebrowSetting.isGoldenRatio);
            venus.SetEyebrowMatchOriginalThickness(eyebrowSetting.isMatchOriginalThickness);
        }
        // Earrings count as enabled only when the mode is on and at least one earring is set. The
        // blush type is passed as its integer value.
        venus.SetMakeupParameters(settingCtrl.isEnabled(BeautyMode.EYE_BROW), eyebrowSetting.intensity, eyebrowSetting.mode, eyebrowSetting.positionX, eyebrowSetting.positionY, eyebrowSetting.thickness, eyebrowSetting.curvature, eyebrowSetting.definition, eyebrowSetting.oversizedRatio, eyebrowSetting.headLocation, eyebrowSetting.tailLocation, eyeContactEnabled, eyeContactIntensity, funStickerHelper.isFunStickerEnabled(), skinTonerEnabled, glowIntensities, skinSmoothIntensity, funStickerHelper.isFaceDistortionEnabled(), reshapes, settingCtrl.isObject3dEnabled(), settingCtrl.isEnabled(BeautyMode.FACE_ART), settingCtrl.isEnabled(BeautyMode.FACE_ART_LAYER_2), settingCtrl.isEnabled(BeautyMode.HAIR_DYE), settingCtrl.isEnabled(BeautyMode.FACE_CONTOUR), settingCtrl.isEnabled(BeautyMode.LIP_LINER), settingCtrl.isEnabled(BeautyMode.CUBE_EYEWEAR), settingCtrl.isEnabled(BeautyMode.EARRINGS) && earringCount > 0, earringAnchors, earringOffsets, earringTypes, earringSizes, earringSettings, earringCount, settingCtrl.isEnabled(BeautyMode.BLUSH), blushType.swigValue(), blushShimmerDensity);
    }

    // ---- capture ----

    /**
     * Takes the given frame, or else the last one shown, as a picture turned as the preview is.
     * A front-camera picture is mirrored only when asked; the original is made only when asked.
     */
    public CaptureResult captureBeforeAfterImages(final boolean isBackCamera, final boolean mirror, final boolean unused,
                                                  final boolean continuously, final boolean needOriginal,
                                                  final FrameProcessingThread.Frame frame) {
        // A given frame goes through the full per-frame path on the calling thread, which also
        // updates lastFrame and the frame information.
        if (frame != null) {
            processFrame(frame);
        }
        final FrameProcessingThread.Frame source = frame != null ? frame : lastFrame;
        if (source == null) {
            throw new IllegalStateException("No camera frame to capture.");
        }
        Bitmap makeup = renderer.getSnapshot();
        if (makeup == null) {
            throw new IllegalStateException("Renderer has no frame.");
        }
        // The preview of the front camera is mirrored.
        final boolean mirrored = frontCamera && !isBackCamera;
        // The mirrored front preview is flipped back unless a mirrored picture was asked for. The
        // original is built from raw frame data, so it gets the frame rotation and is mirrored
        // only when the preview was mirrored and mirroring was asked for. For example, front
        // camera, isBackCamera false and mirror false gives a flipped make-up picture and an
        // original that is rotated only.
        if (mirrored && !mirror) {
            makeup = transform(makeup, 0, true);
        }
        Bitmap original = null;
        if (needOriginal) {
            final int rotation = source.frameOrientation >= 0 ? source.frameOrientation : cameraOrientation;
            original = transform(CameraUtils.PictureTaken.toBitmap(source.data, source.width, source.height), rotation, mirrored && mirror);
        }
        Log.d(TAG, "[captureBeforeAfterImages] continuously=" + continuously + ", size=" + makeup.getWidth() + "x" + makeup.getHeight());
        return new CaptureResult(original, makeup);
    }

    /**
     * Returns the same bitmap when the rotation is a multiple of 360 and no mirroring is asked
     * for. Otherwise it makes a new filtered bitmap, rotated first and then flipped horizontally;
     * a 640x480 bitmap rotated by 90 becomes 480x640.
     */
    private static Bitmap transform(final Bitmap bitmap, final int rotation, final boolean mirror) {
        if (rotation % 360 == 0 && !mirror) {
            return bitmap;
        }
        final Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        matrix.postScale(mirror ? -1 : 1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // ---- LiveMakeupCtrlInterface ----

    @Override
    public void setDefaultSkinSmoothStrength(final int value) {
        // Takes effect at the next enableSkinSmooth call, not immediately.
        skinSmoothStrength = value;
    }

    @Override
    public void enableSkinSmooth(final boolean apply) {
        // The engine status is set under the write lock; the filter feature switch is set after
        // the lock is released.
        ApplyEffectCtrl.VENUS_WRITE_LOCK.lock();
        try {
            venus.SetSkinSmoothFilterStatus(apply, skinSmoothStrength);
        } finally {
            ApplyEffectCtrl.VENUS_WRITE_LOCK.unlock();
        }
        filter.SetFeatureEnablement(CLMakeupLiveFilter.MakeupLiveFeatures.SMOOTH, apply);
    }

    /** Settings reach the engine with the next frame. */
    @Override
    public boolean asyncSetSkinSmoothIntensity() {
        return true;
    }

    @Override
    public void setupEarringSettings(final List<PointF3D> anchors, final List<PointF3D> offsets, final List<Integer> types,
                                     final List<Integer> sizes, final List<List<EarringObjectSettings>> settingsList, final Runnable onDone) {
        // earringCount is the size of settingsList capped at 20, and the other lists must hold at
        // least that many entries or get throws. For each earring, up to 10 objects are taken by
        // reference, and the remaining slots are marked not valid. For example, 3 objects fill
        // slots 0 to 2 and mark slots 3 to 9. Slots past the new count keep old data but are not
        // read past earringCount. onDone replaces any task that has not yet run.
        ApplyEffectCtrl.VENUS_WRITE_LOCK.lock();
        try {
            earringCount = Math.min(settingsList.size(), EARRING_COUNT_MAX);
            for (int i = 0; i < earringCount; i++) {
                earringAnchors[i] = anchors.get(i);
                earringOffsets[i] = offsets.get(i);
                earringTypes[i] = types.get(i);
                earringSizes[i] = sizes.get(i);
                final List<EarringObjectSettings> settings = settingsList.get(i);
                final int size = Math.min(settings.size(), OBJECT_COUNT_MAX);
                for (int j = 0; j < OBJECT_COUNT_MAX; j++) {
                    if (j < size) {
                        earringSettings[i][j] = settings.get(j);
                    } else if (earringSettings[i][j] != null) {
                        earringSettings[i][j].is_valid = false;
                    } else {
                        // A new object has is_valid false by default, so the empty slot is marked
                        // not valid.
                        earringSettings[i][j] = new EarringObjectSettings();
                    }
                }
            }
            pendingTask = onDone;
        } finally {
            ApplyEffectCtrl.VENUS_WRITE_LOCK.unlock();
        }
    }

    @Override
    public void waitEyeModelInitialized() {
        // Blocks until the first frame has set up the eye models. On interrupt it restores the
        // flag and returns, possibly before setup is done.
        synchronized (eyeModelReady) {
            while (!eyeModelReady.get()) {
                try {
                    eyeModelReady.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    @Override
    public CLMakeupLiveFilter getFilter() {
        return filter;
    }

    @Override
    public LiveSettingCtrl getLiveSettingCtrl() {
        return settingCtrl;
    }

    @Override
    public BaseVenus getBaseVenus() {
        // The returned engine is deleted when the processing thread ends.
        return venus;
    }

    @Override
    public int getPreviewWidth() {
        return previewWidth;
    }

    @Override
    public int getPreviewHeight() {
        return previewHeight;
    }
}
