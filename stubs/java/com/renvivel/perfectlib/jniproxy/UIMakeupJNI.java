/*
 * Keeps a table of engines keyed by handles from an atomic counter. new_CUIMakeupLive adds an
 * engine and delete_CUIMakeupLive removes it. Every per-engine call looks its handle up first and
 * throws IllegalStateException for a handle never made or already deleted. Model-version queries
 * write fixed file names, and model-path setters report only whether the given path is an existing
 * file. Both frame calls run findFaces, which: averages the luma plane in 8x8 blocks; marks blocks
 * whose mean is at least 24 from the mean of the border blocks; joins them into 4-connected
 * groups; keeps groups covering at least a 64th of the blocks; and stores up to maxFaces bounding
 * rectangles, largest first. GetFaceRectangle and GetMakeupMetadata read those rectangles back
 * under the engine's lock, so they reflect the last frame findFaces accepted. The metadata holders
 * are left untouched, most make-up settings calls return true without computing anything, and the
 * pupil-distance calls return false.
 */
package com.renvivel.perfectlib.jniproxy;

import android.graphics.Rect;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native make-up engine (the JNI side of CUIMakeupLive), which can't be had here.
 * Plain Java that lets the SDK's Java code run: each engine is a handle with its own state; model
 * versions name model files, model paths load when the file is there, face tracking finds faces in
 * the luma plane of the frame it is given, and the make-up metadata is left empty.
 */
public final class UIMakeupJNI {

    /** Faces the engine tracks at most. */
    static final int MAX_FACES = 3;

    /** Model file names the version queries report, in the prefix/postfix form the SDK expects. */
    static final String[] INTERNAL_MODELS = {"YMK_Davinci_v1.tflite", "YMK_Venus_v1.regressor"};
    static final String HAIR_MODEL = "seg_init_net_v1.bin";
    static final String POSE_MODEL = "pose_v1.mtnet";
    static final String EYEBROW_MODEL = "eyebrow_v1.model";
    static final String FACEART_MODEL = "faceart_v1.model";

    /** Block size of the luma grid the face search works on. */
    private static final int BLOCK = 8;
    /** Mean-luma difference from the background that marks a block as foreground. */
    private static final int THRESHOLD = 24;

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, Engine> engines = new ConcurrentHashMap<>();

    private UIMakeupJNI() {
    }

    private static final class Engine {
        boolean internalModelLoaded;
        int maxFaces = 1;
        final List<Rect> faces = new ArrayList<>();
        final Map<Integer, String> apngDecoders = new ConcurrentHashMap<>();
    }

    private static Engine engine(long cPtr) {
        final Engine engine = engines.get(cPtr);
        if (engine == null) {
            throw new IllegalStateException("No engine for handle " + cPtr);
        }
        return engine;
    }

    public static long new_CUIMakeupLive(String libraryPath) {
        final long handle = nextHandle.getAndIncrement();
        engines.put(handle, new Engine());
        return handle;
    }

    public static void delete_CUIMakeupLive(long cPtr) {
        engines.remove(cPtr);
    }

    public static int CUIMakeupLive_GetMaxDetectedFaceCount() {
        return MAX_FACES;
    }

    public static int CUIMakeupLive_convertEyebrowModeToEngine(int uiEyebrowMode) {
        // The UI and engine enums share their numbers.
        return uiEyebrowMode;
    }

    // ---- models ----

    public static boolean CUIMakeupLive_GetInternalModelVersion(long cPtr, CUIMakeupLive self, Object[] oVersion) {
        engine(cPtr);
        oVersion[0] = INTERNAL_MODELS[0];
        if (oVersion.length > 1) {
            oVersion[1] = INTERNAL_MODELS[1];
        }
        return true;
    }

    public static boolean CUIMakeupLive_SetInternalModelPaths(long cPtr, CUIMakeupLive self, String classifierPath, String regressorPath, boolean advancedTracking) {
        final Engine engine = engine(cPtr);
        engine.internalModelLoaded = isFile(classifierPath) && isFile(regressorPath);
        return engine.internalModelLoaded;
    }

    public static boolean CUIMakeupLive_IsModelLoaded(long cPtr, CUIMakeupLive self) {
        return engine(cPtr).internalModelLoaded;
    }

    public static boolean CUIMakeupLive_GetHairColorModelVersion(long cPtr, CUIMakeupLive self, Object[] oVersion) {
        return version(cPtr, oVersion, HAIR_MODEL);
    }

    public static boolean CUIMakeupLive_SetHairColorModelPath(long cPtr, CUIMakeupLive self, String modelPath) {
        engine(cPtr);
        return isFile(modelPath);
    }

    public static boolean CUIMakeupLive_GetFace3DPoseModelVersion(long cPtr, CUIMakeupLive self, Object[] oVersion) {
        return version(cPtr, oVersion, POSE_MODEL);
    }

    public static boolean CUIMakeupLive_SetFace3DPoseModelPath(long cPtr, CUIMakeupLive self, String modelPath) {
        engine(cPtr);
        return isFile(modelPath);
    }

    public static boolean CUIMakeupLive_Get3DEyebrowModelVersion(long cPtr, CUIMakeupLive self, Object[] oVersion) {
        return version(cPtr, oVersion, EYEBROW_MODEL);
    }

    public static boolean CUIMakeupLive_Set3DEyebrowModelPath(long cPtr, CUIMakeupLive self, String modelPath) {
        engine(cPtr);
        return isFile(modelPath);
    }

    public static boolean CUIMakeupLive_Get3DFaceartModelVersion(long cPtr, CUIMakeupLive self, Object[] oVersion) {
        return version(cPtr, oVersion, FACEART_MODEL);
    }

    public static boolean CUIMakeupLive_Set3DFaceartModelPath(long cPtr, CUIMakeupLive self, String modelPath) {
        engine(cPtr);
        return isFile(modelPath);
    }

    private static boolean version(long cPtr, Object[] out, String fileName) {
        engine(cPtr);
        out[0] = fileName;
        return true;
    }

    private static boolean isFile(String path) {
        return path != null && new File(path).isFile();
    }

    // ---- tracking ----

    public static boolean CUIMakeupLive_SetMaxDetectedFaceNumber(long cPtr, CUIMakeupLive self, int number) {
        if (number < 0 || number > MAX_FACES) {
            return false;
        }
        engine(cPtr).maxFaces = number;
        return true;
    }

    public static boolean CUIMakeupLive_SetTrackingMode(long cPtr, CUIMakeupLive self, boolean videoMode) {
        engine(cPtr);
        return true;
    }

    public static boolean CUIMakeupLive_AnalyzeFrameYUV420Biplanar(long cPtr, CUIMakeupLive self, byte[] y, int width, int height, int rowBytes, boolean shouldRotate) {
        return findFaces(engine(cPtr), y, width, height, rowBytes);
    }

    public static boolean CUIMakeupLive_TrackYUV420Biplanar(long cPtr, CUIMakeupLive self, byte[] y, int width, int height, int rowBytes, boolean shouldRotate, boolean u, boolean v) {
        return findFaces(engine(cPtr), y, width, height, rowBytes);
    }

    /**
     * Fills the caller's Rect objects with the faces found in the last frame, largest first, and
     * flags them; the other slots are flagged false. False when no face was found.
     */
    public static boolean CUIMakeupLive_GetFaceRectangle(long cPtr, CUIMakeupLive self, Object[] oFaceRect, boolean[] oResult) {
        final Engine engine = engine(cPtr);
        synchronized (engine) {
            for (int i = 0; i < oResult.length; i++) {
                final boolean found = i < engine.faces.size() && i < oFaceRect.length;
                oResult[i] = found;
                if (found) {
                    ((Rect) oFaceRect[i]).set(engine.faces.get(i));
                }
            }
            return !engine.faces.isEmpty();
        }
    }

    /**
     * Face search on the luma plane: the frame is cut into 8x8 blocks, blocks whose mean differs
     * from the border's mean form the foreground, and each 4-connected group of foreground blocks
     * at least 1/64 of the frame is a face, bounded by its blocks.
     */
    private static boolean findFaces(Engine engine, byte[] y, int width, int height, int rowBytes) {
        final int stride = rowBytes > 0 ? rowBytes : width;
        if (y == null || width <= 0 || height <= 0 || y.length < stride * (height - 1) + width) {
            return false;
        }
        final int cols = width / BLOCK;
        final int rows = height / BLOCK;
        final int[] mean = new int[cols * rows];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int sum = 0;
                for (int yy = 0; yy < BLOCK; yy++) {
                    final int base = (r * BLOCK + yy) * stride + c * BLOCK;
                    for (int xx = 0; xx < BLOCK; xx++) {
                        sum += y[base + xx] & 0xFF;
                    }
                }
                mean[r * cols + c] = sum / (BLOCK * BLOCK);
            }
        }
        long border = 0;
        int borderCount = 0;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (r == 0 || c == 0 || r == rows - 1 || c == cols - 1) {
                    border += mean[r * cols + c];
                    borderCount++;
                }
            }
        }
        final int background = borderCount == 0 ? 0 : (int) (border / borderCount);
        final int[] label = new int[cols * rows];
        final List<int[]> groups = new ArrayList<>(); // {count, minC, minR, maxC, maxR}
        final int[] queue = new int[cols * rows];
        for (int start = 0; start < label.length; start++) {
            if (label[start] != 0 || Math.abs(mean[start] - background) < THRESHOLD) {
                continue;
            }
            final int[] group = {0, cols, rows, -1, -1};
            groups.add(group);
            int head = 0, tail = 0;
            queue[tail++] = start;
            label[start] = groups.size();
            while (head < tail) {
                final int cell = queue[head++];
                final int c = cell % cols, r = cell / cols;
                group[0]++;
                group[1] = Math.min(group[1], c);
                group[2] = Math.min(group[2], r);
                group[3] = Math.max(group[3], c);
                group[4] = Math.max(group[4], r);
                final int[] next = {c > 0 ? cell - 1 : -1, c < cols - 1 ? cell + 1 : -1, r > 0 ? cell - cols : -1, r < rows - 1 ? cell + cols : -1};
                for (int n : next) {
                    if (n >= 0 && label[n] == 0 && Math.abs(mean[n] - background) >= THRESHOLD) {
                        label[n] = groups.size();
                        queue[tail++] = n;
                    }
                }
            }
        }
        final int minBlocks = Math.max(1, cols * rows / 64);
        final List<int[]> faces = new ArrayList<>();
        for (int[] group : groups) {
            if (group[0] >= minBlocks) {
                faces.add(group);
            }
        }
        Collections.sort(faces, (a, b) -> b[0] - a[0]);
        synchronized (engine) {
            engine.faces.clear();
            for (int i = 0; i < faces.size() && i < engine.maxFaces; i++) {
                final int[] g = faces.get(i);
                engine.faces.add(new Rect(g[1] * BLOCK, g[2] * BLOCK, (g[3] + 1) * BLOCK, (g[4] + 1) * BLOCK));
            }
        }
        return true;
    }

    /**
     * Leaves the metadata holders as they are and flags, per face slot, whether the last frame had
     * a face there.
     */
    public static boolean CUIMakeupLive_GetMakeupMetadata(long cPtr, CUIMakeupLive self, Object[] eyeContact, Object[] eyeMakeup, Object[] lipstick, Object[] liner, Object[] blush, Object[] blush3D, Object[] smooth, Object[] frameInformation, Object[] foundation, Object[] foundationMesh,
                                                          Object[] faceReshape, Object[] faceDistortion, Object[] object3D, Object[] earring, Object[] faceArt, Object[] dynamicRange, Object[] sticker, Object[] hairDye, Object[] eyebrow3D, Object[] eyebrowWarp3D,
                                                          Object[] faceContour, Object[] cubeEyewear, boolean[] detectedFace) {
        final Engine engine = engine(cPtr);
        synchronized (engine) {
            for (int i = 0; i < detectedFace.length; i++) {
                detectedFace[i] = i < engine.faces.size();
            }
        }
        return true;
    }

    // ---- make-up settings: accepted, nothing to compute without the renderer ----

    public static boolean CUIMakeupLive_SetSkinSmoothFilterStatus(long cPtr, CUIMakeupLive self, boolean enable, float strength) {
        engine(cPtr);
        return true;
    }

    public static void CUIMakeupLive_InitialEyeModelCommonInfo(long cPtr, CUIMakeupLive self, Object[] samplePoints, int texWidth, int texHeight) {
        engine(cPtr);
    }

    public static boolean CUIMakeupLive_InitialEyeContactModelCommonInfo(long cPtr, CUIMakeupLive self, int texWidth, int texHeight) {
        engine(cPtr);
        return true;
    }

    public static boolean CUIMakeupLive_GetEyeContactModelParameters(long cPtr, CUIMakeupLive self, int width, int height, Object pyramidStartLevel, Object pyramidLevelCount, Object modelArraySize) {
        engine(cPtr);
        return true;
    }

    public static boolean CUIMakeupLive_PreprocessEyeshadowModel(long cPtr, CUIMakeupLive self, int[] staticModel, Object[] colorLayers, int[] colorIndex, int[] alphas, int colorCount, int width, int height, int stride, int layerStride, int[] lineSharpness, int glossy, byte[] material, byte[] overlay) {
        engine(cPtr);
        return staticModel != null && colorLayers != null;
    }

    public static boolean CUIMakeupLive_PreprocessEyelinerModel(long cPtr, CUIMakeupLive self, byte[] model, Object[] colorLayers, int colorCount, int width, int height, int stride) {
        engine(cPtr);
        return model != null && colorLayers != null;
    }

    public static boolean CUIMakeupLive_PreprocessEyelashModel(long cPtr, CUIMakeupLive self, byte[] model, Object[] colorLayers, int colorCount, int width, int height, int stride) {
        engine(cPtr);
        return model != null && colorLayers != null;
    }

    public static boolean CUIMakeupLive_PreprocessEyeContactModel(long cPtr, CUIMakeupLive self, int[] staticModel, byte[] material, Object[] colorLayers, int[] colorIndex, int colorCount, int width, int height, int stride, int layerStride, int glossy) {
        engine(cPtr);
        return true;
    }

    public static boolean CUIMakeupLive_InitializeEyebrowTexture(long cPtr, CUIMakeupLive self, Object textures, Object masks) {
        engine(cPtr);
        return true;
    }

    public static boolean CUIMakeupLive_InitializeFaceArtTexture(long cPtr, CUIMakeupLive self, Object[] vertexBuffer, Object textureId) {
        engine(cPtr);
        return true;
    }

    public static boolean CUIMakeupLive_InitializeFaceContour(long cPtr, CUIMakeupLive self, Object texture, Object right, Object bottom, Object left) {
        engine(cPtr);
        return true;
    }

    public static boolean CUIMakeupLive_LoadObject3DModel(long cPtr, CUIMakeupLive self, String configPath, Object modelInfo, boolean flip, Object colorSample) {
        engine(cPtr);
        return isFile(configPath);
    }

    public static boolean CUIMakeupLive_LoadEarringModel(long cPtr, CUIMakeupLive self, String configPath, Object modelInfo, Object primaryColor, Object secondaryColor, Object fullTexture, Object maskTexture, Object basicColor) {
        engine(cPtr);
        return isFile(configPath);
    }

    public static boolean CUIMakeupLive_InitializeBlushTexture(long cPtr, CUIMakeupLive self, int colorIndex, int skinIndex, byte[] lt, byte[] rt, byte[] lb) {
        engine(cPtr);
        return true;
    }

    public static boolean CUIMakeupLive_SetClassicLipstick(long cPtr, CUIMakeupLive self, Object lipModel, int texWidth, int texHeight, Object[] referenceStatus, boolean facePhoto, int colorIndex, int intensity, long shimmerPtr, UIShimmer shimmer, int eventId, int blendLeftU, int blendRightU) {
        engine(cPtr);
        return true;
    }

    public static boolean CUIMakeupLive_SetHairDyeParameter(long cPtr, CUIMakeupLive self, int[] image, int[] bgHsv, int[] bgPosition, int[] fgHsv, int[] fgPosition, int width, int height, float complement, float highlight) {
        engine(cPtr);
        return true;
    }

    public static boolean CUIMakeupLive_SetLipliner(long cPtr, CUIMakeupLive self, int eventId, int begin, int end, int topMiddle, int bottomMiddle, int beginOffset, int endOffset, int topMiddleOffset, int bottomMiddleOffset) {
        engine(cPtr);
        return true;
    }

    public static boolean CUIMakeupLive_SetEnableEyebrowGoldenRatio(long cPtr, CUIMakeupLive self, boolean enable) {
        engine(cPtr);
        return true;
    }

    public static boolean CUIMakeupLive_SetEyebrowMatchOriginalThickness(long cPtr, CUIMakeupLive self, boolean match) {
        engine(cPtr);
        return true;
    }

    /**
     * Read by the callers' meaning (see PhotoMakeup's LiveMakeupCtrl): eyebrow switch, intensity
     * and mode, then the eyebrow shape, eye contact, sticker, foundation, reshape, 3D, earring and
     * blush settings.
     */
    public static boolean CUIMakeupLive_SetMakeupParameters(long cPtr, CUIMakeupLive self, boolean eyebrowEnabled, int eyebrowIntensity, int eyebrowMode, int positionX, int positionY, int thickness, int curvature,
                                                            int definition, int oversizedRatio, int headLocation, int tailLocation, boolean eyeContactEnabled, int eyeContactIntensity, boolean funStickerEnabled, boolean[] skinTonerEnabled, int[] glowIntensities, int skinSmoothIntensity, boolean[] faceDistortionEnabled, Object[] reshapes,
                                                            boolean object3dEnabled, boolean faceArtEnabled, boolean faceArtLayer2Enabled, boolean hairDyeEnabled, boolean faceContourEnabled, boolean lipLinerEnabled, boolean cubeEyewearEnabled, boolean earringsEnabled,
                                                            Object[] earringAnchors, Object[] earringOffsets, int[] earringTypes, int[] earringSizes, Object[] earringSettings, int earringCount, boolean blushEnabled, int blushType, float blushShimmerDensity) {
        engine(cPtr);
        return true;
    }

    public static boolean CUIMakeupLive_SetEventInfo(long cPtr, CUIMakeupLive self, int triggerEvent, int reactEvent) {
        engine(cPtr);
        return true;
    }

    public static boolean CUIMakeupLive_SetStickerInfo(long cPtr, CUIMakeupLive self, Object[] faceWidths, Object[] faceHeights, Object[] modelOffset, Object[] modelScaleRatio, Object[] modelDepthRatio, Object[] imageAnchorPoint, Object[] imageAnchorCount, Object[] triggerEvent, int[] stickerCounts,
                                                       int[] sceneTriggerEvent, int[] sceneWidths, int[] sceneHeights, int[] sceneImageMode, int[] sceneCapInsetTop, int[] sceneCapInsetBottom, int sceneCount) {
        engine(cPtr);
        return true;
    }

    // ---- animated stickers ----

    public static boolean CUIMakeupLive_AsyncDecodeApng(long cPtr, CUIMakeupLive self, int decoderId, String path, boolean infinite, Object decodeListener, Object demoListener) {
        if (path == null || !new File(path).exists()) {
            return false;
        }
        engine(cPtr).apngDecoders.put(decoderId, path);
        return true;
    }

    /** No frames are decoded here. */
    public static boolean CUIMakeupLive_GetNextApngImage(long cPtr, CUIMakeupLive self, int decoderId, Object buffer, int bufferSize, int timeout, Object decodeListener, Object loopListener, Object notifyListener) {
        engine(cPtr);
        return false;
    }

    public static boolean CUIMakeupLive_ResetApngDecoder(long cPtr, CUIMakeupLive self, int decoderId) {
        return engine(cPtr).apngDecoders.containsKey(decoderId);
    }

    public static boolean CUIMakeupLive_StopDecodeApng(long cPtr, CUIMakeupLive self, int decoderId) {
        return engine(cPtr).apngDecoders.remove(decoderId) != null;
    }

    // ---- face distortion and pupil distance ----

    public static boolean CUIMakeupLive_InitFaceDistortionModelCommonInfo(long cPtr, CUIMakeupLive self, int width, int height) {
        engine(cPtr);
        return true;
    }

    public static boolean CUIMakeupLive_GetFaceDistortionIntermediateSize(long cPtr, CUIMakeupLive self, Object size) {
        engine(cPtr);
        return false;
    }

    public static boolean CUIMakeupLive_SetFaceDistortionModel(long cPtr, CUIMakeupLive self, Object modelInfo, byte[] mask, int height) {
        engine(cPtr);
        return true;
    }

    /** Pupil-distance estimation needs the native engine: not available. */
    public static boolean CUIMakeupLive_EnableTrafficLightForEstimatingPD(long cPtr, CUIMakeupLive self, boolean enable) {
        engine(cPtr);
        return false;
    }

    public static boolean CUIMakeupLive_RestartEstimatingPupilDistance(long cPtr, CUIMakeupLive self, int convertMode) {
        engine(cPtr);
        return false;
    }

    public static boolean CUIMakeupLive_GetTrafficLightCheckResult(long cPtr, CUIMakeupLive self, Object result) {
        engine(cPtr);
        return false;
    }

    public static boolean CUIMakeupLive_GetEstimatedPupilDistance(long cPtr, CUIMakeupLive self, int convertMode, Object pd) {
        engine(cPtr);
        return false;
    }
}
