/*
 * Holds the enabled features, comparison split, camera rotation and face flags behind synchronized
 * accessors, and keeps plug-in filters in three slots. Plugging a slot first destroys that slot's
 * initialized filters and clears it. It then adds the new filters, initializing each one if this
 * filter is already initialized and sizing each one once this filter's output size is known.
 */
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
 * GL-free: it keeps the state its getters answer from (features, comparison, camera rotation, plug-in
 * filters, detected faces); set-up values and settings only GL drawing would use are taken and not
 * kept. It passes init, size and draw on to its enabled plug-ins: front, then rear, then rearmost.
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

    private final Set<MakeupLiveFeatures> enabledFeatures = EnumSet.noneOf(MakeupLiveFeatures.class);
    private final List<CLMakeupLivePluginFilter> frontFilters = new ArrayList<>();
    private final List<CLMakeupLivePluginFilter> rearFilters = new ArrayList<>();
    private final List<CLMakeupLivePluginFilter> rearmostFilters = new ArrayList<>();
    private boolean compareEnabled;
    private float compareSeparatorPosition = 0.5f;
    private int cameraRotation;
    private boolean[] detectedFaces = new boolean[0];
    private int faceCount;

    public CLMakeupLiveFilter(boolean floatTextureSupported, int mode, int maskWidth, int maskHeight, int maskCount,
                              PointF[] eyeModelSamplePoints, int eyeContactWidth, int eyeContactHeight, int blushWidth, int blushHeight,
                              MakeupMode makeupMode, int threadCount, boolean enableWarping) {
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

    public void setSceneStickerEnabled(boolean enabled) {
    }

    public void prepareStickerUpdate() {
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

    public void SetCubeEyewearUserPupilDistanceWithIndex(float distance) {
    }

    public void setIsObject3DUserPupilDistance(float distance) {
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

    /** Keeps which faces the frame's metadata is for; the holders themselves are drawn from in GL only. */
    public synchronized void setMetadata(Object[] eyeContact, Object[][] eyeMakeup, Object[] lipstick, Object[] liner, Object[] blush, Object[] blush3D,
                                         Object[] smooth, Object[] frameInformation, Object[] foundation, Object[] foundationMesh, Object[] faceReshape,
                                         Object[] faceDistortion, Object[] object3D, Object[] earring, Object[] faceArt, Object[] dynamicRange,
                                         Object[] sticker, Object[] hairDye, Object[] eyebrow3D, Object[] eyebrowWarp3D, Object[] faceContour,
                                         Object[] cubeEyewear, boolean[] detectedFaces, int faceCount) {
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
