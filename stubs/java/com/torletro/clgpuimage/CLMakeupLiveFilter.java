package com.torletro.clgpuimage;

import android.graphics.PointF;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the GPU filter library's live make-up filter (the library can't be had here).
 * GL-free: it keeps what is set on it (features, comparison, camera rotation, pupil distances,
 * plug-in filters, the last metadata and detected faces) and passes init, size and draw on to its
 * enabled plug-ins: front, then rear, then rearmost.
 */
public class CLMakeupLiveFilter extends GPUImageFilter {

    public enum MakeupMode {YOUCAM_MAKEUP_MODE}

    public enum MakeupLiveFeatures {
        SMOOTH, STICKER, EYE, EYE_CONTACT, LIPSTICK, LIPLINER, BLUSH, FOUNDATION, FACE_RESHAPE,
        FACE_DISTORTION, OBJECT_3D, EARRING, FACE_ART, HAIR_DYE, EYEBROW_3D, FACE_CONTOUR, CUBE_EYEWEAR
    }

    public static class LiveFrameInformation {
    }

    public static class LiveDynamicRangeMetadata {
    }

    private final boolean floatTextureSupported;
    private final int mode;
    private final int maskWidth;
    private final int maskHeight;
    private final int maskCount;
    private final PointF[] eyeModelSamplePoints;
    private final int eyeContactWidth;
    private final int eyeContactHeight;
    private final int blushWidth;
    private final int blushHeight;
    private final MakeupMode makeupMode;
    private final int threadCount;
    private final boolean enableWarping;

    private final Set<MakeupLiveFeatures> enabledFeatures = EnumSet.noneOf(MakeupLiveFeatures.class);
    private final List<CLMakeupLivePluginFilter> frontFilters = new ArrayList<>();
    private final List<CLMakeupLivePluginFilter> rearFilters = new ArrayList<>();
    private final List<CLMakeupLivePluginFilter> rearmostFilters = new ArrayList<>();
    private boolean sceneStickerEnabled;
    private int stickerUpdates;
    private boolean compareEnabled;
    private float compareSeparatorPosition = 0.5f;
    private float cubeEyewearPupilDistance;
    private float object3DPupilDistance;
    private int cameraRotation;
    private boolean[] detectedFaces = new boolean[0];
    private int faceCount;
    private Object[][] metadata = new Object[0][];

    public CLMakeupLiveFilter(boolean floatTextureSupported, int mode, int maskWidth, int maskHeight, int maskCount,
                              PointF[] eyeModelSamplePoints, int eyeContactWidth, int eyeContactHeight, int blushWidth, int blushHeight,
                              MakeupMode makeupMode, int threadCount, boolean enableWarping) {
        this.floatTextureSupported = floatTextureSupported;
        this.mode = mode;
        this.maskWidth = maskWidth;
        this.maskHeight = maskHeight;
        this.maskCount = maskCount;
        this.eyeModelSamplePoints = eyeModelSamplePoints;
        this.eyeContactWidth = eyeContactWidth;
        this.eyeContactHeight = eyeContactHeight;
        this.blushWidth = blushWidth;
        this.blushHeight = blushHeight;
        this.makeupMode = makeupMode;
        this.threadCount = threadCount;
        this.enableWarping = enableWarping;
    }

    public synchronized boolean IsFloatTextureSupported() {
        return floatTextureSupported;
    }

    public synchronized void SetFeatureEnablement(MakeupLiveFeatures feature, boolean enable) {
        if (enable) {
            enabledFeatures.add(feature);
        } else {
            enabledFeatures.remove(feature);
        }
    }

    public synchronized boolean GetFeatureEnablement(MakeupLiveFeatures feature) {
        return enabledFeatures.contains(feature);
    }

    public synchronized void setSceneStickerEnabled(boolean enabled) {
        sceneStickerEnabled = enabled;
    }

    public synchronized void prepareStickerUpdate() {
        stickerUpdates++;
    }

    public synchronized void SetCompareEnable(boolean enabled) {
        compareEnabled = enabled;
    }

    public synchronized void SetCompareSeparatorPosition(float position) {
        compareSeparatorPosition = position;
    }

    public synchronized boolean isCompareEnabled() {
        return compareEnabled;
    }

    public synchronized float getCompareSeparatorPosition() {
        return compareSeparatorPosition;
    }

    public synchronized void SetCubeEyewearUserPupilDistanceWithIndex(float distance) {
        cubeEyewearPupilDistance = distance;
    }

    public synchronized void setIsObject3DUserPupilDistance(float distance) {
        object3DPupilDistance = distance;
    }

    public synchronized void SetCameraRotation(int rotation) {
        cameraRotation = rotation;
    }

    public synchronized int GetCameraRotation() {
        return cameraRotation;
    }

    public synchronized void PluginFrontFilters(List<CLMakeupLivePluginFilter> filters) {
        plug(frontFilters, filters);
    }

    public synchronized void PluginRearFilters(List<CLMakeupLivePluginFilter> filters, boolean unused) {
        plug(rearFilters, filters);
    }

    public synchronized void PluginRearmostFilters(List<CLMakeupLivePluginFilter> filters) {
        plug(rearmostFilters, filters);
    }

    public synchronized void UnplugFrontFilters() {
        unplug(frontFilters);
    }

    public synchronized void UnplugRearFilters() {
        unplug(rearFilters);
    }

    private void plug(List<CLMakeupLivePluginFilter> slot, List<CLMakeupLivePluginFilter> filters) {
        unplug(slot);
        slot.addAll(filters);
        for (CLMakeupLivePluginFilter filter : filters) {
            if (isInitialized()) {
                filter.init();
            }
            if (getOutputWidth() > 0 && getOutputHeight() > 0) {
                filter.onOutputSizeChanged(getOutputWidth(), getOutputHeight());
            }
        }
    }

    private void unplug(List<CLMakeupLivePluginFilter> slot) {
        for (CLMakeupLivePluginFilter filter : slot) {
            if (filter.isInitialized()) {
                filter.destroy();
            }
        }
        slot.clear();
    }

    public synchronized List<CLMakeupLivePluginFilter> getPluginFilters() {
        final List<CLMakeupLivePluginFilter> all = new ArrayList<>(frontFilters);
        all.addAll(rearFilters);
        all.addAll(rearmostFilters);
        return Collections.unmodifiableList(all);
    }

    /** Keeps the holders by reference, as they are refilled in place for every frame. */
    public synchronized void setMetadata(Object[] eyeContact, Object[][] eyeMakeup, Object[] lipstick, Object[] liner, Object[] blush, Object[] blush3D,
                                         Object[] smooth, Object[] frameInformation, Object[] foundation, Object[] foundationMesh, Object[] faceReshape,
                                         Object[] faceDistortion, Object[] object3D, Object[] earring, Object[] faceArt, Object[] dynamicRange,
                                         Object[] sticker, Object[] hairDye, Object[] eyebrow3D, Object[] eyebrowWarp3D, Object[] faceContour,
                                         Object[] cubeEyewear, boolean[] detectedFaces, int faceCount) {
        this.metadata = new Object[][]{eyeContact, eyeMakeup, lipstick, liner, blush, blush3D, smooth, frameInformation, foundation,
                foundationMesh, faceReshape, faceDistortion, object3D, earring, faceArt, dynamicRange, sticker, hairDye, eyebrow3D,
                eyebrowWarp3D, faceContour, cubeEyewear};
        this.detectedFaces = detectedFaces.clone();
        this.faceCount = faceCount;
    }

    /** How many faces the last metadata flagged as present. */
    public synchronized int GetDetectedFaceCount() {
        int count = 0;
        for (int i = 0; i < detectedFaces.length && i < faceCount; i++) {
            if (detectedFaces[i]) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onInit() {
        for (CLMakeupLivePluginFilter filter : getPluginFilters()) {
            if (!filter.isInitialized()) {
                filter.init();
            }
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (CLMakeupLivePluginFilter filter : getPluginFilters()) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        for (CLMakeupLivePluginFilter filter : getPluginFilters()) {
            if (filter.GetEnabled()) {
                filter.onDraw(textureId, cubeBuffer, textureBuffer);
            }
        }
    }

    @Override
    public void onDestroy() {
        for (CLMakeupLivePluginFilter filter : getPluginFilters()) {
            if (filter.isInitialized()) {
                filter.destroy();
            }
        }
    }
}
