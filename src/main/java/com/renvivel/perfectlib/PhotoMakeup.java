/*
 * Applies makeup effects to one still photo by running the face tracking engine on a single
 * converted frame and rendering the result offscreen. Creation loads models on an I/O thread.
 * detectFace turns the bitmap into an aligned NV21 frame and finds faces, then starts a dedicated
 * GL thread that owns a pixel buffer and renderer for that frame. After setFace picks one face,
 * each applyConfiguration call posts a job to that thread which re-tracks the stored frame with
 * the current settings and returns a bitmap scaled back to the design size. These steps must run
 * in that order, and each runs only once per instance; release stops the GL thread, clears state
 * and deletes the engine.
 */
package com.renvivel.perfectlib;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.GPUImageRenderer;
import com.torletro.clgpuimage.PixelBuffer;
import com.torletro.clgpuimage.Rotation;
import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.PfCommons;
import com.renvivel.common.java7.Objects;
import com.renvivel.common.opengl.GLInfo;
import com.renvivel.common.opengl.GLMoreUtils;
import com.renvivel.common.reflect.Proxies;
import com.renvivel.common.utility.Log;
import com.renvivel.common.utility.Unchecked;
import com.renvivel.perfectlib.core.BaseVenus;
import com.renvivel.perfectlib.core.LiveMetadataCtrl;
import com.renvivel.perfectlib.exceptions.DetectFailedException;
import com.renvivel.perfectlib.exceptions.ModuleLoadFailedException;
import com.renvivel.perfectlib.internal.ModuleConfig;
import com.renvivel.perfectlib.internal.SkipCallbackException;
import com.renvivel.perfectlib.jniproxy.CUIMakeupLive;
import com.renvivel.perfectlib.jniproxy.VN_BlushType;
import com.renvivel.perfectlib.makeupcam.camera.ApplyEffectCtrl;
import com.renvivel.perfectlib.makeupcam.camera.BlushPayload;
import com.renvivel.perfectlib.makeupcam.camera.EarringObjectSettings;
import com.renvivel.perfectlib.makeupcam.camera.EyeModel;
import com.renvivel.perfectlib.makeupcam.camera.FoundationPayload;
import com.renvivel.perfectlib.makeupcam.camera.FrameProcessingThread;
import com.renvivel.perfectlib.makeupcam.camera.FunStickerHelper;
import com.renvivel.perfectlib.makeupcam.camera.LiveMakeupCtrlInterface;
import com.renvivel.perfectlib.makeupcam.camera.LiveParameters;
import com.renvivel.perfectlib.makeupcam.camera.LiveSettingCtrl;
import com.renvivel.perfectlib.makeupcam.camera.PointF3D;
import com.renvivel.perfectlib.makeupcam.utility.CameraUtils;
import com.renvivel.perfectlib.ymk.clflurry.MCSDKCreateFunctionalityEvent;
import com.renvivel.perfectlib.ymk.kernelctrl.glviewengine.GPUImageFilterBuilder;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.thirdparty.com.google.common.base.Preconditions;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableList;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableSet;
import com.renvivel.thirdparty.com.google.common.util.concurrent.Futures;
import com.renvivel.thirdparty.com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.thirdparty.com.google.common.util.concurrent.ListenableFutureTask;
import com.renvivel.thirdparty.com.google.common.util.concurrent.Uninterruptibles;
import com.renvivel.thirdparty.io.reactivex.Single;
import com.renvivel.thirdparty.io.reactivex.android.schedulers.AndroidSchedulers;
import com.renvivel.thirdparty.io.reactivex.disposables.CompositeDisposable;
import com.renvivel.thirdparty.io.reactivex.disposables.Disposable;
import com.renvivel.thirdparty.io.reactivex.functions.Action;
import com.renvivel.thirdparty.io.reactivex.functions.Consumer;
import com.renvivel.thirdparty.io.reactivex.functions.Function;
import com.renvivel.thirdparty.io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.egl.EGL10;

import javax.microedition.khronos.egl.EGL10;

/** An instance of {@link PhotoMakeup} is used to apply makeup to an image containing a face. */
@Keep
@KeepPublicClassMembers
public final class PhotoMakeup implements ApplierTarget {

    /** True while a face detection is in progress. */
    boolean detecting;
    /** The frame converted from the detected bitmap. */
    volatile FrameProcessingThread.Frame originalBuffer;
    /**
     * The face chosen through setFace; it stays null until then, and once it is non-null setFace
     * refuses any other choice.
     */
    volatile FaceData selectedFace;
    /**
     * Effect settings shared with applyEffectCtrl, filled from PerfectLib.photoMakeupParams in the
     * constructor before models are loaded, since createFunctionalities reads them.
     */
    final ApplyEffectCtrl.Params effectParams = new ApplyEffectCtrl.Params();
    /** Set once when the release starts; later release calls listen to the same cached task. */
    private final AtomicReference<Single<String>> releaseTask = new AtomicReference<>();
    /**
     * Faces from the one detection, added on the main thread and cleared on an I/O thread during
     * release, hence the synchronized list; setFace accepts only entries contained here.
     */
    final List<FaceData> faces = Collections.synchronizedList(new ArrayList<FaceData>());
    /**
     * Holds the detection chain so that release can dispose it and stop any result still in
     * flight.
     */
    final CompositeDisposable taskDisposables = new CompositeDisposable();
    /**
     * Native face tracking engine shared with liveMakeupCtrl; deleted at the end of the release
     * job.
     */
    final BaseVenus venus;
    private final Set<Functionality> functionalities;
    final LiveMakeupCtrl liveMakeupCtrl;
    final ApplyEffectCtrl applyEffectCtrl;
    /**
     * Not started here; processFrame starts it once a face detection succeeds.
     */
    final PhotoMakeupFrameProcessingThread frameProcessingThread;

    /**
     * Runs on an I/O thread through create, so any exception here reaches
     * CreateCallback.onFailure. The order matters: venus and effectParams must exist before
     * createFunctionalities uses them.
     */
    PhotoMakeup() {
        // Either the MAKEUP or the HAIR_COLOR license is enough; creation is refused only when
        // both are missing.
        if (!PerfectLib.enabledFunctionalities.contains(Functionality.MAKEUP) && !PerfectLib.enabledFunctionalities.contains(Functionality.HAIR_COLOR)) {
            throw new UnsupportedOperationException("Doesn't have a valid license.");
        }
        if (!ModuleConfig.SUPPORT_FACE_TRACKING) {
            throw new ModuleLoadFailedException("Module 'PerfectLibFaceTracking' is missing.");
        }
        effectParams.copyFrom(PerfectLib.photoMakeupParams);
        venus = new BaseVenus();
        functionalities = createFunctionalities();
        liveMakeupCtrl = new LiveMakeupCtrl(venus);
        // enableSkinSmooth sends the stored strength to the engine, so the default of 0 must be
        // set first; smoothing is switched on with zero strength.
        liveMakeupCtrl.setDefaultSkinSmoothStrength(0);
        liveMakeupCtrl.enableSkinSmooth(true);
        // The effect controller gets the engine's face limit and every photo effect.
        applyEffectCtrl = new ApplyEffectCtrl(liveMakeupCtrl, liveMakeupCtrl.maxFaceCount, ApplyEffectCtrl.ALL_PHOTO_EFFECTS, effectParams);
        frameProcessingThread = new PhotoMakeupFrameProcessingThread(liveMakeupCtrl);
    }

    /**
     * Asynchronously creates an instance of {@link PhotoMakeup}, which must be called in the UI thread and after
     * PerfectLib.init().
     *
     * @param createCallback
     *            The callback to be called when the instance of {@link PhotoMakeup} is created or an error occurs.
     */
    public static void create(final CreateCallback createCallback) {
        // These checks throw straight to the caller on the UI thread, unlike failures during
        // construction, which go to the callback.
        PerfectLib.assertMainThread();
        if (!PerfectLib.isSdkInitialized()) {
            throw new IllegalStateException("PerfectLib.init() must be called first.");
        }
        Objects.requireNonNull(createCallback, "createCallback can't be null");
        // From here on only the wrapped callback receives results.
        final CreateCallback callback = Proxies.dispatchUncaughtException(CreateCallback.class, createCallback);

        // The constructor loads models, so it runs on an I/O thread; the instance or the error is
        // delivered on the main thread.
        Single.fromCallable(new Callable<PhotoMakeup>() {

            @Override
            public PhotoMakeup call() {
                return new PhotoMakeup();
            }

        }).doOnSuccess(new Consumer<PhotoMakeup>() {

            @Override
            public void accept(PhotoMakeup photoMakeup) {
                // Runs on the I/O thread, so the event is sent before the instance reaches the
                // callback.
                new MCSDKCreateFunctionalityEvent(MCSDKCreateFunctionalityEvent.Functionality.MAKEUP).send();
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PhotoMakeup>() {

            @Override
            public void accept(PhotoMakeup photoMakeup) {
                callback.onSuccess(photoMakeup);
            }

        }, new Consumer<Throwable>() {

            @Override
            public void accept(Throwable throwable) {
                callback.onFailure(throwable);
            }
        });
    }

    /**
     * Loads the models into venus and returns the functionalities they support, then switches the
     * engine to tracking mode; a false return there becomes an IllegalStateException that fails
     * creation.
     */
    private Set<Functionality> createFunctionalities() {
        Set<Functionality> supportedFunctionalities = MakeupCam.loadModels(venus, effectParams, false);
        Preconditions.checkState(venus.SetTrackingMode(true));
        return supportedFunctionalities;
    }

    /**
     * Returns the {@link Functionality}s of the makeup products that are available to use in a {@link PhotoMakeup} object.
     *
     * @return the {@link Functionality}s of the available makeup products.
     */
    public Set<Functionality> getAvailableFunctionalities() {
        return functionalities;
    }

    /**
     * Asynchronously detects the face(s) in the design bitmap. This method must be called in the UI thread.
     *
     * <p>
     * Faces can only be detected once per PhotoMakeup object; a second detection or one started while another is
     * running fails with {@link IllegalStateException}.
     *
     * @param design
     *            The design bitmap to detect faces.
     * @param detectFaceCallback
     *            The callback to be called after the face detection succeeded or failed. May be null.
     * @throws IllegalStateException
     *             if this method is called after this object is released.
     */
    public void detectFace(final Bitmap design, DetectFaceCallback detectFaceCallback) {
        // Release and thread checks throw at once; later failures, including a repeated detection,
        // reach the callback wrapped in DetectFailedException.
        PerfectLib.assertMainThread();
        assertNotReleased();

        Log.d("PhotoMakeup", "[detectFace] start");
        // A null callback is replaced by the no-op one, so the chain below never checks for null.
        final DetectFaceCallback callback = detectFaceCallback != null
                ? Proxies.dispatchUncaughtException(DetectFaceCallback.class, detectFaceCallback)
                : DetectFaceCallback.NOP;

        // EnsureDesign stores the frame here because flatMap turns the stream into a face list,
        // while doOnSuccess still needs the frame.
        final AtomicReference<FrameProcessingThread.Frame> frameSent = new AtomicReference<>();

        // With no subscribeOn, RequireDesignTask runs on the UI thread during subscribe, so its
        // checks and its write of detecting happen on one thread; conversion and detection then
        // move to an I/O thread.
        Disposable task = Single.fromCallable(new RequireDesignTask(design))
                .observeOn(Schedulers.io())
                .map(new EnsureDesign(frameSent))
                .flatMap(new UpdateFaceInfoTask())
                .doOnSuccess(new Consumer<List<FaceData>>() {

                    @Override
                    public void accept(List<FaceData> faceData) {
                        FrameProcessingThread.Frame frame = frameSent.get();

                        // The renderer is given the original design size, not the aligned frame
                        // size, so results are scaled back to the caller's dimensions in
                        // applyConfiguration.
                        // The preview size is the aligned size and is read by initEyeModel on the
                        // GL thread, so it must be set before that thread runs its first posted
                        // task.
                        liveMakeupCtrl.previewWidth = frame.width;
                        liveMakeupCtrl.previewHeight = frame.height;
                        // Holding the thread's monitor while checking for release orders this
                        // against the release job, which quits the looper under the same lock:
                        // either release finds a started thread to stop, or processFrame is never
                        // called and the detection fails with IllegalStateException.
                        synchronized (frameProcessingThread) {
                            assertNotReleased();
                            // For example, a 1023x767 design yields a 1020x766 frame here, and
                            // applyConfiguration scales each 1020x766 render back to 1023x767.
                            frameProcessingThread.processFrame(frame, design.getWidth(), design.getHeight());
                        }

                        // Set last, after the GL thread has started; from now on RequireDesignTask
                        // rejects any further detection.
                        originalBuffer = frame;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FaceData>>() {

                    @Override
                    public void accept(List<FaceData> faceData) {
                        Log.d("PhotoMakeup", "[detectFace] success");
                        // Runs on the main thread, where setFace also reads the list; the callback
                        // gets a read-only view of the live list, which release later empties.
                        faces.addAll(faceData);
                        detecting = false;
                        callback.onSuccess(Collections.unmodifiableList(faces));
                    }

                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable throwable) {
                        Log.e("PhotoMakeup", "[detectFace] failed", throwable);
                        // Clearing the flag lets a later detectFace pass the in-progress check.
                        detecting = false;
                        callback.onFailure(new DetectFailedException(throwable));
                    }

                });

        // Added after subscribe, so disposing taskDisposables during release also covers this
        // chain while it is pending.
        taskDisposables.add(task);
    }

    /**
     * Wraps detection in a Single for the flatMap step; it runs on the chain's I/O thread, guarded
     * by assertWorkerThread.
     */
    private Single<List<FaceData>> updateFace(final FrameProcessingThread.Frame frame) {
        return Single.fromCallable(new Callable<List<FaceData>>() {

            @Override
            public List<FaceData> call() {
                PerfectLib.assertWorkerThread();
                return liveMakeupCtrl.detectFaces(frame);
            }
        });
    }

    /**
     * Sets the face to apply makeup to. The face can only be set once, after
     * {@link #detectFace(Bitmap, DetectFaceCallback)} finished successfully.
     *
     * @param face face selected by the user from the list of faces returned in {@link DetectFaceCallback#onSuccess(List)}
     * @return True if success to set face.
     */
    public boolean setFace(FaceData face) {
        PerfectLib.assertMainThread();
        Log.d("PhotoMakeup", "setFace");
        assertNotReleased();

        // Only one face can be chosen per instance; choosing even the same face again returns
        // false.
        if (selectedFace != null) {
            Log.e("PhotoMakeup", "Face already set.");
            return false;
        }

        // Membership uses FaceData equality against the detected list; before detection finishes
        // the list is empty, so every face is rejected.
        if (faces.contains(face)) {
            selectedFace = face;
            // trackFrame reads this index to keep only this face's detection flag; FaceData.index
            // is the engine slot the face was found in.
            liveMakeupCtrl.selectedFaceIndex = face.index;
            Log.d("PhotoMakeup", "Face set.");
        } else {
            Log.e("PhotoMakeup", "Unknown face data.");
            return false;
        }

        return true;
    }

    /**
     * Asynchronously releases the PhotoMakeup object, which must be called in the UI thread. After the PhotoMakeup
     * instance is released, any method may report error.
     *
     * @param releaseCallback
     *            The callback to be called in the UI thread when the PhotoMakeup object is released.
     */
    public void release(final ReleaseCallback releaseCallback) {
        PerfectLib.assertMainThread();
        Objects.requireNonNull(releaseCallback, "releaseCallback can't be null");
        Log.d("PhotoMakeup", "release");
        startRelease(Proxies.dispatchUncaughtException(ReleaseCallback.class, releaseCallback));
    }

    /**
     * Builds the shared release job on the first call and attaches each caller's callback to it;
     * later calls only attach.
     */
    private void startRelease(final ReleaseCallback releaseCallback) {
        PerfectLib.assertMainThread();

        if (releaseTask.get() != null) {
            Log.d("PhotoMakeup", "Listen to existed release task.");
            awaitRelease(releaseCallback);
            return;
        }

        // The job stops the GL thread before anything else; after the join no render job can still
        // be using venus when it is deleted.
        Single<String> task = Single.fromCallable(new Callable<String>() {

            @Override
            public String call() {
                // Same monitor as the processFrame call in detectFace, so quitting cannot
                // interleave with starting the thread. If the thread was never started, quitLooper
                // finds no looper and the join returns at once.
                synchronized (frameProcessingThread) {
                    frameProcessingThread.quitLooper();
                }
                Uninterruptibles.joinUninterruptibly(frameProcessingThread);

                if (originalBuffer != null) {
                    originalBuffer = null;
                }
                faces.clear();
                // Disposing stops a detection still in flight from delivering to its callback.
                taskDisposables.dispose();

                liveMakeupCtrl.venus.delete();
                return "PhotoMakeup";
            }
        }).subscribeOn(Schedulers.io())
                .onErrorReturn(new Function<Throwable, String>() {

                    @Override
                    public String apply(Throwable throwable) {
                        Log.e("PhotoMakeup", "release failed", throwable);
                        return "PhotoMakeup";
                    }
                }).cache();

        // startRelease runs only on the main thread and the null check above has passed, so this
        // exchange succeeds; awaitRelease reads back whatever task is stored.
        if (releaseTask.compareAndSet(null, task)) {
            Log.d("PhotoMakeup", "Ready to release instance.");
        } else {
            Log.d("PhotoMakeup", "Already has release task");
        }

        awaitRelease(releaseCallback);
    }

    /**
     * Subscribes to the cached job; the first subscription starts it and later ones replay its
     * result.
     */
    private void awaitRelease(final ReleaseCallback releaseCallback) {
        // Ensure the callback is dispatched in the UI thread.
        releaseTask.get().observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {

                    @Override
                    public void run() {
                        // Called on the main thread when the job ends, on success or on error.
                        releaseCallback.onReleased();
                    }

                }).subscribe(new Consumer<String>() {

                    @Override
                    public void accept(String s) {
                        Log.d("PhotoMakeup", "Instance released.");
                    }

                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable throwable) {
                        // onErrorReturn in startRelease converts release failures into a value, so
                        // they do not reach this consumer.
                        throw new AssertionError("Shouldn't get here.");
                    }
                });
    }

    /**
     * Throws as soon as release has begun, not only after it has finished, because releaseTask is
     * set at the start of release.
     */
    void assertNotReleased() {
        if (releaseTask.get() != null) {
            throw new IllegalStateException("Instance is already released.");
        }
    }

    /**
     * First step of detectFace, run on the UI thread during subscribe; its exceptions surface as
     * detection failures.
     */
    private class RequireDesignTask implements Callable<Bitmap> {

        private final Bitmap design;

        RequireDesignTask(Bitmap design) {
            this.design = design;
        }

        @Override
        public Bitmap call() {
            // A set originalBuffer means an earlier detection completed; detecting covers one that
            // is still running.
            if (originalBuffer != null) {
                throw new IllegalStateException("Face already detected.");
            }
            if (detecting) {
                throw new IllegalStateException("Face is detecting.");
            }
            Log.d("PhotoMakeup", "[detectFace] maxTextureSize=" + GLInfo.MAX_TEXTURE_SIZE
                    + ", src=" + design.getWidth() + "x" + design.getHeight()
            );
            // Set here and cleared in the success or failure consumer, all on the main thread.
            detecting = true;
            return design;
        }
    }

    /**
     * Converts the design into an NV21 frame with dimensions the engine accepts and records it in
     * frameSent.
     */
    private class EnsureDesign implements Function<Bitmap, FrameProcessingThread.Frame> {

        private final AtomicReference<FrameProcessingThread.Frame> frameSent;

        EnsureDesign(AtomicReference<FrameProcessingThread.Frame> frameSent) {
            this.frameSent = frameSent;
        }

        @Override
        public FrameProcessingThread.Frame apply(Bitmap bitmap) {
            // width must align to 4, height to 2
            int alignedWidth = bitmap.getWidth() & ~3;
            // Masking clears the low bits and so rounds down: 1023x767 becomes 1020x766, while
            // 1024x768 passes unchanged. A width under 4 or a height of 1 rounds to 0, which
            // createScaledBitmap rejects with IllegalArgumentException, failing the detection.
            int alignedHeight = bitmap.getHeight() & ~1;
            Bitmap tmp;
            // An already aligned bitmap is used directly, without a copy.
            if (bitmap.getWidth() == alignedWidth && bitmap.getHeight() == alignedHeight) {
                tmp = bitmap;
            } else {
                tmp = Bitmap.createScaledBitmap(bitmap, alignedWidth, alignedHeight, true);
            }
            // The second argument tells getNV21 whether tmp is the scaled copy made here rather
            // than the caller's bitmap.
            byte[] nv21 = CameraUtils.PictureTaken.getNV21(tmp, tmp != bitmap);
            FrameProcessingThread.Frame frame = CameraUtils.PictureTaken.newFrame(nv21, alignedWidth, alignedHeight);
            // Recorded before returning so that doOnSuccess can find the frame once detection
            // succeeds.
            frameSent.set(frame);
            return frame;
        }
    }

    /**
     * Adapter that lets the chain's flatMap run updateFace on the converted frame.
     */
    private class UpdateFaceInfoTask implements Function<FrameProcessingThread.Frame, Single<List<FaceData>>> {

        @Override
        public Single<List<FaceData>> apply(FrameProcessingThread.Frame frame) {
            return updateFace(frame);
        }
    }

    @Keep
    @KeepPublicClassMembers
    public interface DetectFaceCallback {

        /**
         * Used by detectFace when no callback is given, so results are dropped.
         */
        DetectFaceCallback NOP = new DetectFaceCallback() {

            @Override
            public void onFailure(Throwable error) {
                // Do nothing
            }

            @Override
            public void onSuccess(List<FaceData> faces) {
                // Do nothing
            }
        };

        void onSuccess(List<FaceData> faces);

        void onFailure(Throwable error);
    }

    @Keep
    @KeepPublicClassMembers
    public interface CreateCallback {

        void onSuccess(PhotoMakeup result);

        void onFailure(Throwable error);
    }

    @Keep
    @KeepPublicClassMembers
    public interface ReleaseCallback {
        void onReleased();
    }

    /**
     * Controller around the engine for one still frame: it detects faces, re-tracks the stored
     * frame with the current makeup settings, and holds the per-face and earring arrays handed to
     * the engine. Detection, tracking, parameter and earring updates hold
     * ApplyEffectCtrl.VENUS_WRITE_LOCK.
     */
    static final class LiveMakeupCtrl implements LiveMakeupCtrlInterface {

        /**
         * Earring slots and objects per earring; setupEarringSettings cuts longer input down to
         * these sizes.
         */
        private static final int EARRING_COUNT_MAX = 20;
        private static final int OBJECT_COUNT_MAX = 10;

        final BaseVenus venus;
        /**
         * The per-face arrays below are sized by this engine limit, so detected face indices run
         * from 0 to this value minus 1.
         */
        final int maxFaceCount = CUIMakeupLive.GetMaxDetectedFaceCount();
        final CLMakeupLiveFilter filter = GPUImageFilterBuilder.getLiveMakeupFilter(3);
        private final LiveSettingCtrl settingCtrl = new LiveSettingCtrl();
        private final LiveMetadataCtrl metadataCtrl;
        /** One entry per face. */
        private final Rect[] faceRects;
        /**
         * Set once the eye models are initialized on the GL thread; waitEyeModelInitialized blocks
         * on its monitor until then.
         */
        private final AtomicBoolean eyeModelReady = new AtomicBoolean(false);
        /** One entry per face. */
        private final boolean[] faceDetected = new boolean[maxFaceCount];

        /**
         * Eyebrow settings read from settingCtrl and refreshed in every applyParameters pass.
         */
        private final LiveParameters.Eyebrow eyebrow = new LiveParameters.Eyebrow(settingCtrl);
        /** One entry per face. */
        private final LiveParameters.Reshape[] reshapes;
        /**
         * The eyebrow plus one reshape per face, so applyParameters can refresh them all in one
         * loop.
         */
        private final Collection<LiveParameters> parameterSet;
        /**
         * Per-face array; applyParameters gives every entry the same value.
         */
        private final boolean[] skinTonerEnabled;
        /**
         * Written by setDefaultSkinSmoothStrength and read by enableSkinSmooth.
         */
        private volatile int skinSmoothStrength;
        private final int[] glowIntensities;
        private final FunStickerHelper funStickerHelper;

        /** Index of the selected face, -1 for none. */
        volatile int selectedFaceIndex = -1;
        /**
         * Aligned frame size, set by detectFace before the GL thread starts; initEyeModel passes
         * it to the engine.
         */
        volatile int previewWidth;
        volatile int previewHeight;
        /**
         * Earring data kept in fixed arrays that are passed whole to the engine; only the first
         * earringCount slots hold current data.
         */
        private final PointF3D[] earringAnchors = new PointF3D[EARRING_COUNT_MAX];
        private final PointF3D[] earringOffsets = new PointF3D[EARRING_COUNT_MAX];
        private final int[] earringTypes = new int[EARRING_COUNT_MAX];
        private final int[] earringSizes = new int[EARRING_COUNT_MAX];
        private final EarringObjectSettings[][] earringSettings = new EarringObjectSettings[EARRING_COUNT_MAX][OBJECT_COUNT_MAX];
        /**
         * Number of earrings in use, at most EARRING_COUNT_MAX; at 0 the earring effect stays off
         * even when the mode is enabled.
         */
        private int earringCount;
        /**
         * Task from setupEarringSettings, run once inside the next trackFrame while the lock is
         * held.
         */
        private Runnable pendingTask;

        /**
         * Tells the engine its face limit before anything else is built, then creates one Rect and
         * one reshape per face.
         */
        LiveMakeupCtrl(BaseVenus venus) {
            this.venus = venus;
            venus.SetMaxDetectedFaceNumber(maxFaceCount);
            metadataCtrl = new LiveMetadataCtrl(venus, filter);
            faceRects = new Rect[maxFaceCount];
            for (int i = 0; i < maxFaceCount; i++) {
                faceRects[i] = new Rect();
            }
            ImmutableSet.Builder<LiveParameters> builder = ImmutableSet.builder();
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
        }

        /**
         * Analyzes the frame and returns one FaceData per detected slot, with a copy of its rect
         * and the slot index; copies are needed because every later engine read reuses faceRects.
         * A false return from analysis or GetFaceRectangle becomes an IllegalStateException that
         * fails the detection. For example, flags {false, true, true} give two faces with indices
         * 1 and 2.
         */
        List<FaceData> detectFaces(FrameProcessingThread.Frame frame) {
            ApplyEffectCtrl.VENUS_WRITE_LOCK.lock();
            try {
                Preconditions.checkState(venus.AnalyzeFrameYUV420Biplanar(frame.data, frame.width, frame.height, 0, false), "Analyze face failed");
                Preconditions.checkState(venus.GetFaceRectangle(faceRects, faceDetected), "No face detected");
                ImmutableList.Builder<FaceData> builder = ImmutableList.builder();
                for (int i = 0; i < faceDetected.length; i++) {
                    if (faceDetected[i]) {
                        builder.add(new FaceData(new Rect(faceRects[i]), i));
                    }
                }
                return builder.build();
            } finally {
                ApplyEffectCtrl.VENUS_WRITE_LOCK.unlock();
            }
        }

        /**
         * Runs on the GL thread before the frame reaches the renderer and reads the preview size,
         * so detectFace must set that size first. The work is done once; an OutOfMemoryError is
         * logged and leaves the flag false.
         */
        void initEyeModel() {
            try {
                if (!eyeModelReady.get()) {
                    ApplyEffectCtrl.VENUS_WRITE_LOCK.lock();
                    try {
                        venus.InitialEyeModelCommonInfo(EyeModel.POINTS_EYESHADOW_MODEL_SAMPLE, 450, 300);
                        venus.InitialEyeContactModelCommonInfo(200, 200);

                        venus.GetEyeContactModelParameters(previewWidth, previewHeight, settingCtrl.getEyeContactPyramidStartLevel(),
                                settingCtrl.getEyeContactPyramidLevelCount(), settingCtrl.getEyeContactModelArraySize());
                    } finally {
                        ApplyEffectCtrl.VENUS_WRITE_LOCK.unlock();
                    }
                    // Setting and notifying inside the monitor pairs with the wait loop in
                    // waitEyeModelInitialized, so a waiter cannot miss the wake-up.
                    synchronized (eyeModelReady) {
                        eyeModelReady.set(true);
                        eyeModelReady.notifyAll();
                    }
                }
            } catch (OutOfMemoryError e) {
                Log.e("PhotoMakeup", "Out of memory when init eye model", e);
            }
        }

        /**
         * Called by every applyConfiguration job on the GL thread with the same stored frame: it
         * applies the current parameters, tracks, and prepares metadata for rendering. When the
         * engine reports no face, the IllegalStateException fails that job's future.
         */
        void trackFrame(FrameProcessingThread.Frame frame) {
            final Runnable task;
            ApplyEffectCtrl.VENUS_WRITE_LOCK.lock();
            try {
                applyParameters();
                venus.TrackYUV420Biplanar(frame.data, frame.width, frame.height, 0, false, true, false);
                Preconditions.checkState(venus.GetFaceRectangle(faceRects, faceDetected), "No face has been detected.");
                metadataCtrl.retrieveMetadata();
                // Only the selected face keeps its detection flag.
                for (int i = 0; i < faceDetected.length; i++) {
                    // For example, with selectedFaceIndex 1 and flags {true, true, false} the
                    // flags become {false, true, false}; with -1, no face set, every flag is
                    // cleared.
                    if (i != selectedFaceIndex) {
                        faceDetected[i] = false;
                    }
                }
                // The pending task runs after retrieveMetadata and before setupMetadata, under the
                // lock; it is cleared only after it returns, so a task that throws stays pending
                // for the next call.
                task = pendingTask;
                if (task != null) {
                    task.run();
                    pendingTask = null;
                }
                // The filtered flags restrict the metadata to the selected face.
                metadataCtrl.setupMetadata(faceDetected);
            } finally {
                ApplyEffectCtrl.VENUS_WRITE_LOCK.unlock();
            }
        }

        /**
         * Reads every setting from settingCtrl and sends them to the engine in a single
         * SetMakeupParameters call.
         */
        private void applyParameters() {
            LiveSettingCtrl settingCtrl = this.settingCtrl;
            // Update the parameters before reading them.
            for (LiveParameters param : parameterSet) {
                param.update();
            }
            Arrays.fill(skinTonerEnabled, settingCtrl.isEnabled(BeautyMode.SKIN_TONER));
            FoundationPayload fdPayload = (FoundationPayload) settingCtrl.getPayload(BeautyMode.SKIN_TONER);
            // -1000 marks an unset value: unset glow becomes 0 and unset smoothing becomes -1, as
            // does a missing payload. For example, glowIntensity 35 fills every entry with 35,
            // while -1000 fills them with 0.
            Arrays.fill(glowIntensities, fdPayload == null || fdPayload.glowIntensity == -1000 ? 0 : fdPayload.glowIntensity);
            int skinSmoothIntensity = fdPayload == null || fdPayload.smoothIntensity == -1000 ? -1 : fdPayload.smoothIntensity;

            LiveParameters.Eyebrow.Setting eyebrowSetting = eyebrow.getSetting();

            boolean eyeContactEnabled = settingCtrl.isEnabled(BeautyMode.EYE_CONTACT);
            // Eye contact intensity comes from the size intensity setting and is 0 while the mode
            // is off.
            int eyeContactIntensity = eyeContactEnabled ? settingCtrl.getSizeIntensity() : 0;

            // Without a blush payload the defaults are matte with zero shimmer.
            VN_BlushType blushType = VN_BlushType.VN_BLUSH_MATTE;
            float blushShimmerDensity = 0;
            BlushPayload payload = (BlushPayload) settingCtrl.getPayload(BeautyMode.BLUSH);
            if (payload != null) {
                blushType = payload.blushType;
                blushShimmerDensity = payload.shimmerDensity;
            }

            ApplyEffectCtrl.VENUS_WRITE_LOCK.lock();
            try {
                // Golden ratio and thickness matching are sent only while eyebrows are enabled.
                if (settingCtrl.isEnabled(BeautyMode.EYE_BROW)) {
                    venus.SetEnableEyebrowGoldenRatio(eyebrowSetting.isGoldenRatio);
                    venus.SetEyebrowMatchOriginalThickness(eyebrowSetting.isMatchOriginalThickness);
                }
                // Earrings count as enabled only when the mode is on and at least one earring has
                // been set up.
                venus.SetMakeupParameters(settingCtrl.isEnabled(BeautyMode.EYE_BROW), eyebrowSetting.intensity, eyebrowSetting.mode, eyebrowSetting.positionX, eyebrowSetting.positionY, eyebrowSetting.thickness, eyebrowSetting.curvature, eyebrowSetting.definition, eyebrowSetting.oversizedRatio, eyebrowSetting.headLocation, eyebrowSetting.tailLocation, eyeContactEnabled, eyeContactIntensity, funStickerHelper.isFunStickerEnabled(), skinTonerEnabled, glowIntensities, skinSmoothIntensity, funStickerHelper.isFaceDistortionEnabled(), reshapes, settingCtrl.isObject3dEnabled(), settingCtrl.isEnabled(BeautyMode.FACE_ART), settingCtrl.isEnabled(BeautyMode.FACE_ART_LAYER_2), settingCtrl.isEnabled(BeautyMode.HAIR_DYE), settingCtrl.isEnabled(BeautyMode.FACE_CONTOUR), settingCtrl.isEnabled(BeautyMode.LIP_LINER), settingCtrl.isEnabled(BeautyMode.CUBE_EYEWEAR), settingCtrl.isEnabled(BeautyMode.EARRINGS) && earringCount > 0, earringAnchors, earringOffsets, earringTypes, earringSizes, earringSettings, earringCount, settingCtrl.isEnabled(BeautyMode.BLUSH), blushType.swigValue(), blushShimmerDensity);
            } finally {
                ApplyEffectCtrl.VENUS_WRITE_LOCK.unlock();
            }
        }

        @Override
        public CLMakeupLiveFilter getFilter() {
            return filter;
        }

        @Override
        public BaseVenus getBaseVenus() {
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

        @Override
        public LiveSettingCtrl getLiveSettingCtrl() {
            return settingCtrl;
        }

        /**
         * Blocks until initEyeModel has finished. The unlocked first check skips the monitor once
         * ready, and the loop waits again after spurious wake-ups and after interruptions, which
         * are swallowed.
         */
        @Override
        public void waitEyeModelInitialized() {
            if (!eyeModelReady.get()) {
                synchronized (eyeModelReady) {
                    while (!eyeModelReady.get()) {
                        try {
                            eyeModelReady.wait();
                        } catch (Throwable ignore) {
                            // do nothing
                        }
                    }
                }
            }
        }

        @Override
        public void setDefaultSkinSmoothStrength(final int skinSmoothStrength) {
            this.skinSmoothStrength = skinSmoothStrength;
        }

        @Override
        public void enableSkinSmooth(final boolean enable) {
            ApplyEffectCtrl.VENUS_WRITE_LOCK.lock();
            try {
                venus.SetSkinSmoothFilterStatus(enable, skinSmoothStrength);
            } finally {
                ApplyEffectCtrl.VENUS_WRITE_LOCK.unlock();
            }
            filter.SetFeatureEnablement(CLMakeupLiveFilter.MakeupLiveFeatures.SMOOTH, enable);
        }

        public int getSkinSmoothIntensity() {
            return skinSmoothStrength;
        }

        /**
         * Copies up to EARRING_COUNT_MAX earrings, each with up to OBJECT_COUNT_MAX objects, into
         * the fixed arrays, and stores task for the next trackFrame, replacing any task not yet
         * run. The count comes from settingsList, so anchors, offsets, types and sizes need at
         * least that many entries or get throws IndexOutOfBoundsException. For example, 25
         * earrings keep the first 20, and an earring with 12 objects keeps 10.
         */
        @Override
        public void setupEarringSettings(
                List<PointF3D> anchors,
                List<PointF3D> offsets,
                List<Integer> types,
                List<Integer> sizes,
                List<List<EarringObjectSettings>> settingsList,
                Runnable task) {
            ApplyEffectCtrl.VENUS_WRITE_LOCK.lock();
            try {
                earringCount = Math.min(settingsList.size(), EARRING_COUNT_MAX);
                for (int i = 0; i < earringCount; i++) {
                    earringAnchors[i] = anchors.get(i);
                    earringOffsets[i] = offsets.get(i);
                    earringTypes[i] = types.get(i);
                    earringSizes[i] = sizes.get(i);
                    List<EarringObjectSettings> settings = settingsList.get(i);
                    int size = Math.min(settings.size(), OBJECT_COUNT_MAX);
                    for (int j = 0; j < size; j++) {
                        earringSettings[i][j] = settings.get(j);
                    }
                    // Invalidate the remaining slots.
                    for (int j = size; j < OBJECT_COUNT_MAX; j++) {
                        EarringObjectSettings setting = earringSettings[i][j];
                        // Slots left over from an earlier, longer list are marked invalid; slots
                        // never used get a fresh object, so each row holds an object in every
                        // slot.
                        if (setting != null) {
                            setting.is_valid = false;
                        } else {
                            earringSettings[i][j] = new EarringObjectSettings();
                        }
                    }
                }
                pendingTask = task;
            } finally {
                ApplyEffectCtrl.VENUS_WRITE_LOCK.unlock();
            }
        }

        @Override
        public boolean asyncSetSkinSmoothIntensity() {
            return false;
        }
    }

    /**
     * GL worker thread for one frame: run creates an offscreen pixel buffer bound to the renderer,
     * then runs a Looper whose handler takes render jobs. processFrame starts it,
     * applyConfiguration posts jobs to it, and quitLooper stops it. A setup failure is stored in
     * error and rethrown to callers waiting for the looper.
     */
    static final class PhotoMakeupFrameProcessingThread extends Thread {
        /**
         * Output size of rendered bitmaps, which is the original design size.
         */
        volatile int width;
        volatile int height;
        private volatile Handler handler;
        volatile PixelBuffer pixelBuffer;
        /**
         * Set by run and read by the waiting methods, always under this thread's monitor.
         */
        private Looper looper;
        /**
         * Failure from run, stored under the monitor so that waiters wake up and rethrow it.
         */
        private Throwable error;
        /**
         * The single frame for this thread: set once by processFrame and reused by every render
         * job.
         */
        final AtomicReference<FrameProcessingThread.Frame> pendingFrame = new AtomicReference<>();
        final LiveMakeupCtrl liveMakeupCtrl;
        final GPUImageRenderer renderer;

        PhotoMakeupFrameProcessingThread(LiveMakeupCtrl liveMakeupCtrl) {
            super("PhotoMakeupFrameProcessingThread");
            this.liveMakeupCtrl = liveMakeupCtrl;
            renderer = GPUImageRenderer.newInstance(liveMakeupCtrl.filter);
        }

        /**
         * Called once from the I/O thread of detectFace. It rethrows an earlier setup failure,
         * refuses a second frame, starts the thread, and blocks until run has published the looper
         * or failed, then posts the loading of the frame. The frame is stored before start, so run
         * always finds it.
         */
        void processFrame(final FrameProcessingThread.Frame frame, int targetWidth, int targetHeight) {
            synchronized (this) {
                Throwable error = this.error;
                if (error != null) {
                    throw Unchecked.of(error);
                }
            }
            if (!pendingFrame.compareAndSet(null, frame)) {
                throw new IllegalStateException("Can not set image frame twice.");
            }
            width = targetWidth;
            height = targetHeight;
            start();
            // handler is assigned only after the looper exists; until then applyConfiguration and
            // runOnGLThread see null.
            handler = new Handler(awaitLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    loadFrameToRenderer(frame);
                }
            });
        }

        /**
         * First job on the GL thread: the eye models are made ready before the frame goes to the
         * renderer, with no rotation or flipping for a still image.
         */
        private void loadFrameToRenderer(FrameProcessingThread.Frame frame) {
            liveMakeupCtrl.initEyeModel();
            liveMakeupCtrl.filter.SetCameraRotation(0);
            renderer.setRotation(Rotation.NORMAL, false, false);
            renderer.setYUVBuffer(frame.createBuffer(), null);
        }

        /**
         * Waits on this monitor until run publishes the looper or records an error. If the thread
         * is no longer alive, a stored error is rethrown and otherwise null is returned; the
         * isAlive test in the loop ends the wait when run has ended.
         */
        private Looper awaitLooper() {
            if (!isAlive()) {
                Throwable error = this.error;
                if (error != null) {
                    throw Unchecked.of(error);
                }
                return null;
            }
            synchronized (this) {
                while (isAlive() && looper == null && error == null) {
                    try {
                        wait();
                    } catch (Exception ignore) {
                    }
                }
                Looper looper = this.looper;
                if (looper != null) {
                    return looper;
                }
                Throwable error = this.error;
                if (error != null) {
                    throw Unchecked.of(error);
                }
                return null;
            }
        }

        /**
         * Like awaitLooper but ignores stored errors; used by quitLooper, it returns null for a
         * thread never started or already finished.
         */
        private Looper awaitLooperQuietly() {
            if (!isAlive()) {
                return null;
            }
            synchronized (this) {
                while (isAlive() && looper == null) {
                    try {
                        wait();
                    } catch (Exception ignore) {
                    }
                }
                return looper;
            }
        }

        /**
         * Creates the offscreen EGL surface at the aligned frame size, with 8-bit RGB, 16-bit
         * depth and no alpha or stencil, then attaches the renderer. A failure is logged and
         * rethrown to run, which records it.
         */
        private void initPixelBuffer(FrameProcessingThread.Frame frame) {
            PixelBuffer.EGLConfigChooser eglConfigChooser = new PixelBuffer.EGLConfigChooserBuilder()
                    .depthSize(16)
                    .stencilSize(0)
                    .redSize(8)
                    .greenSize(8)
                    .blueSize(8)
                    .alphaSize(0)
                    .build();
            try {
                pixelBuffer = new PixelBuffer(frame.width, frame.height, EGL10.EGL_NO_CONTEXT, eglConfigChooser, true);
            } catch (Throwable t) {
                Log.e("PhotoMakeup", "Create pixel buffer failed. Maybe the image size is too large?");
                throw t;
            }
            pixelBuffer.setRenderer(renderer);
        }

        /**
         * The pixel buffer is made before the looper is published, so when processFrame returns
         * the GL surface already exists on this thread. Any failure is stored and waiters are
         * woken. The finally block frees the renderer and destroys the buffer on this same thread
         * after the looper quits or setup fails.
         */
        @Override
        public void run() {
            try {
                FrameProcessingThread.Frame frame = pendingFrame.get();
                initPixelBuffer(frame);
                checkGlError("[run] setRenderer");
                Looper.prepare();
                synchronized (this) {
                    looper = Looper.myLooper();
                    notifyAll();
                }

                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
                Looper.loop();
            } catch (Throwable t) {
                Log.e("PhotoMakeup", "[run] failed", t);
                synchronized (this) {
                    error = t;
                    notifyAll();
                }
            } finally {
                if (pixelBuffer != null) {
                    renderer.deleteImage();
                    renderer.releaseImage();
                    renderer.release();

                    pixelBuffer.destroy();
                    pixelBuffer = null;
                }
            }
        }

        /**
         * Waits for the looper if the thread is still starting, then quits it so that Looper.loop
         * returns and run's cleanup executes; callers join the thread afterwards to wait for that
         * cleanup.
         */
        void quitLooper() {
            Looper looper = awaitLooperQuietly();
            if (looper != null) {
                looper.quit();
            }
        }

        /**
         * Posts to the GL thread; before processFrame has set the handler, the runnable is dropped
         * and an error is logged.
         */
        protected void runOnGLThread(Runnable runnable) {
            if (handler != null) {
                handler.post(runnable);
            } else {
                Log.e("PhotoMakeup", "[runOnGLThread] handler is null");
            }
        }

        /** Logs pending GL errors and throws {@link OutOfMemoryError} on GL_OUT_OF_MEMORY. */
        static void checkGlError(String message) {
            // Drains the GL error queue: each error other than out-of-memory is logged and the
            // next one read, and GL_NO_ERROR ends the loop normally. GL_OUT_OF_MEMORY stops the
            // loop at once and is thrown, leaving later errors unread; for example, INVALID_ENUM
            // followed by OUT_OF_MEMORY logs the first and then throws.
            while (true) {
                int glError = GLES20.glGetError();
                if (glError == GLES20.GL_NO_ERROR) {
                    return;
                }
                if (glError == GLES20.GL_OUT_OF_MEMORY) {
                    break;
                }
                Log.e("PhotoMakeup", "[GL error] " + message + " error=0x" + Integer.toHexString(glError) + " "
                        + GLMoreUtils.getErrorString(glError));
            }
            throw new OutOfMemoryError("[GL error][OOM] " + message);
        }

        /**
         * Builds a job that configures the effects, re-tracks the stored frame, renders into the
         * pixel buffer and reads back a bitmap, posts it to the GL thread and returns its future;
         * errors inside the job fail the future.
         */
        protected ListenableFuture<Bitmap> applyConfiguration(final ApplyEffectCtrl.Configuration configuration) {

            ListenableFutureTask<Bitmap> futureTask = ListenableFutureTask.create(new Callable<Bitmap>() {
                @Override
                public Bitmap call() throws Exception {
                    GLMoreUtils.reportErrors("[applyConfiguration] before apply");
                    configuration.configure();
                    checkGlError("[applyConfiguration] configure");
                    liveMakeupCtrl.trackFrame(pendingFrame.get());

                    // Rendering and readback use the aligned frame size, so the result is scaled
                    // to the design size whenever the two differ.
                    pixelBuffer.update();
                    checkGlError("[applyConfiguration] update");
                    Bitmap result = pixelBuffer.getBitmap(false);
                    if (result.getWidth() != width || result.getHeight() != height) {
                        result = Bitmap.createScaledBitmap(result, width, height, true);
                    }
                    return result;
                }
            });

            // handler is null before processFrame, and post returns false once the looper has
            // quit, as after release; both cases return a future already failed with
            // SkipCallbackException instead of a job that would never run.
            if (handler != null && handler.post(futureTask)) {
                return futureTask;
            } else {
                return Futures.immediateFailedFuture(new SkipCallbackException("Frame processing handler thread already quit."));
            }
        }
    }
}
