/*
 * Holds one preallocated set of makeup metadata objects for three faces and moves it between the
 * native engine and the GPU makeup filter. retrieveMetadata passes every array, plus the
 * detected-face flags, to BaseVenus.GetMakeupMetadata. setupMetadata passes the very same array
 * instances to CLMakeupLiveFilter.setMetadata. Because the instances are shared and reused,
 * whatever the engine call leaves in them is what the filter receives on the next setup. Calling
 * retrieveMetadata before setupMetadata is therefore the path by which engine results reach the
 * filter.
 */
package com.renvivel.perfectlib.core;

import com.torletro.clgpuimage.CLMakeupLive3DEyebrowFilter;
import com.torletro.clgpuimage.CLMakeupLive3DEyebrowWarpFilter;
import com.torletro.clgpuimage.CLMakeupLive3DFilter;
import com.torletro.clgpuimage.CLMakeupLiveBlush3DFilter;
import com.torletro.clgpuimage.CLMakeupLiveBlushFilter;
import com.torletro.clgpuimage.CLMakeupLiveCubeEyewearFilter;
import com.torletro.clgpuimage.CLMakeupLiveEyeContactFilter;
import com.torletro.clgpuimage.CLMakeupLiveEyeFilter;
import com.torletro.clgpuimage.CLMakeupLiveFaceArtFilter;
import com.torletro.clgpuimage.CLMakeupLiveFaceContourFilter;
import com.torletro.clgpuimage.CLMakeupLiveFaceDistortionFilter;
import com.torletro.clgpuimage.CLMakeupLiveFaceReshapeFilter;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.CLMakeupLiveFoundationFilter;
import com.torletro.clgpuimage.CLMakeupLiveHairDyeFilter;
import com.torletro.clgpuimage.CLMakeupLiveLipStickFilter;
import com.torletro.clgpuimage.CLMakeupLiveLiplinerFilter;
import com.torletro.clgpuimage.CLMakeupLiveSmoothFilter$LiveSmoothMetadata;
import com.torletro.clgpuimage.CLStickerLiveFilter;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableList;

import java.util.List;

public final class LiveMetadataCtrl {
    /**
     * Only retrieveMetadata uses the engine.
     */
    private final BaseVenus venus;
    /**
     * May be null, in which case setupMetadata does nothing.
     */
    private final CLMakeupLiveFilter makeupFilter;
    private final CLMakeupLiveEyeContactFilter.LiveEyeContactMetadata[] eyeContactMetadata;
    /**
     * Indexed [face][entry]: each of the three faces gets two eye-makeup entries, and the inner
     * pairs are allocated in initializeMetadata.
     */
    private final CLMakeupLiveEyeFilter.LiveEyeMakeupMetadata[][] eyeMakeupMetadata;
    private final CLMakeupLiveLipStickFilter.LipstickData[] lipstickData;
    private final CLMakeupLiveLiplinerFilter.LiplinerData[] linerData;
    private final CLMakeupLiveBlush3DFilter.LiveBlush3DMetadata[] blush3DData;
    private final CLMakeupLiveBlushFilter.LiveBlushMakeupdata[] blushData;
    private final CLMakeupLiveFilter.LiveFrameInformation[] frameInformation;
    private final CLMakeupLiveFoundationFilter.LiveFoundationData[] foundationData;
    private final CLMakeupLiveFoundationFilter.LiveFoundationMeshData[] foundationMeshData;
    private final CLMakeupLiveFaceReshapeFilter.LiveFaceReshapeMetadata[] faceReshapeMetadata;
    private final CLMakeupLiveFaceDistortionFilter.LiveFaceDistortionMetadata[] faceDistortionMetadata;
    private final CLMakeupLive3DFilter.LiveObject3DMetadata[] object3DMetadata;
    private final CLMakeupLive3DFilter.LiveEarringMetadata[] earringMetadata;
    private final CLMakeupLiveFaceArtFilter.LiveFaceArtMetadata[] faceArtMetadata;
    private final CLMakeupLiveFilter.LiveDynamicRangeMetadata[] dynamicRangeMetadata;
    private final CLStickerLiveFilter.StickerData[] stickerData;
    private final CLMakeupLiveHairDyeFilter.HairDyeData[] hairDyeData;
    private final CLMakeupLive3DEyebrowFilter.LiveEyebrow3DMetadata[] eyebrow3DMetadata;
    private final CLMakeupLive3DEyebrowWarpFilter.LiveEyebrowWarp3DMetadata[] eyebrowWarp3DMetadata;
    private final CLMakeupLiveFaceContourFilter.LiveFaceContourMetadata[] faceContourMetadata;
    private final CLMakeupLiveCubeEyewearFilter.LiveCubeEyewearMetaData[] cubeEyewearMetadata;
    private final CLMakeupLiveSmoothFilter$LiveSmoothMetadata[] smoothMetadata;
    /**
     * One flag per face; it is passed to GetMakeupMetadata with the metadata arrays, used as the
     * mask by setupMetadata(), and returned without copying by getDetectedFaceBoolean.
     */
    private final boolean[] detectedFace;
    private static final boolean[] defaultFlags = new boolean[3];

    public LiveMetadataCtrl(BaseVenus venus, CLMakeupLiveFilter makeupFilter) {
        this.venus = venus;
        this.makeupFilter = makeupFilter;
        // Every per-face array has length 3, matching the face count passed to setMetadata; only
        // the outer eye-makeup array is sized here.
        this.detectedFace = new boolean[3];
        this.eyeContactMetadata = new CLMakeupLiveEyeContactFilter.LiveEyeContactMetadata[3];
        this.eyeMakeupMetadata = new CLMakeupLiveEyeFilter.LiveEyeMakeupMetadata[3][];
        this.lipstickData = new CLMakeupLiveLipStickFilter.LipstickData[3];
        this.linerData = new CLMakeupLiveLiplinerFilter.LiplinerData[3];
        this.blushData = new CLMakeupLiveBlushFilter.LiveBlushMakeupdata[3];
        this.blush3DData = new CLMakeupLiveBlush3DFilter.LiveBlush3DMetadata[3];
        this.smoothMetadata = new CLMakeupLiveSmoothFilter$LiveSmoothMetadata[3];
        this.frameInformation = new CLMakeupLiveFilter.LiveFrameInformation[3];
        this.foundationData = new CLMakeupLiveFoundationFilter.LiveFoundationData[3];
        this.foundationMeshData = new CLMakeupLiveFoundationFilter.LiveFoundationMeshData[3];
        this.faceReshapeMetadata = new CLMakeupLiveFaceReshapeFilter.LiveFaceReshapeMetadata[3];
        this.faceDistortionMetadata = new CLMakeupLiveFaceDistortionFilter.LiveFaceDistortionMetadata[3];
        this.object3DMetadata = new CLMakeupLive3DFilter.LiveObject3DMetadata[3];
        this.earringMetadata = new CLMakeupLive3DFilter.LiveEarringMetadata[3];
        this.faceArtMetadata = new CLMakeupLiveFaceArtFilter.LiveFaceArtMetadata[3];
        this.dynamicRangeMetadata = new CLMakeupLiveFilter.LiveDynamicRangeMetadata[3];
        this.stickerData = new CLStickerLiveFilter.StickerData[3];
        this.hairDyeData = new CLMakeupLiveHairDyeFilter.HairDyeData[3];
        this.eyebrow3DMetadata = new CLMakeupLive3DEyebrowFilter.LiveEyebrow3DMetadata[3];
        this.eyebrowWarp3DMetadata = new CLMakeupLive3DEyebrowWarpFilter.LiveEyebrowWarp3DMetadata[3];
        this.faceContourMetadata = new CLMakeupLiveFaceContourFilter.LiveFaceContourMetadata[3];
        this.cubeEyewearMetadata = new CLMakeupLiveCubeEyewearFilter.LiveCubeEyewearMetaData[3];
        // Must run after all arrays are allocated, since it fills slots in every one of them;
        // afterwards no element at any index is null.
        initializeMetadata();
    }

    private void initializeMetadata() {
        // Fresh instances for faces 0 to 2 mean the engine and filter calls are never given a null
        // entry, and getStickerDatas never meets one.
        for (int i = 0; i < 3; i++) {
            this.eyeContactMetadata[i] = new CLMakeupLiveEyeContactFilter.LiveEyeContactMetadata();
            this.eyeMakeupMetadata[i] = new CLMakeupLiveEyeFilter.LiveEyeMakeupMetadata[2];
            this.eyeMakeupMetadata[i][0] = new CLMakeupLiveEyeFilter.LiveEyeMakeupMetadata();
            this.eyeMakeupMetadata[i][1] = new CLMakeupLiveEyeFilter.LiveEyeMakeupMetadata();
            this.lipstickData[i] = new CLMakeupLiveLipStickFilter.LipstickData();
            this.linerData[i] = new CLMakeupLiveLiplinerFilter.LiplinerData();
            this.blushData[i] = new CLMakeupLiveBlushFilter.LiveBlushMakeupdata();
            this.blush3DData[i] = new CLMakeupLiveBlush3DFilter.LiveBlush3DMetadata();
            this.smoothMetadata[i] = new CLMakeupLiveSmoothFilter$LiveSmoothMetadata();
            this.frameInformation[i] = new CLMakeupLiveFilter.LiveFrameInformation();
            this.foundationData[i] = new CLMakeupLiveFoundationFilter.LiveFoundationData();
            this.foundationMeshData[i] = new CLMakeupLiveFoundationFilter.LiveFoundationMeshData();
            this.object3DMetadata[i] = new CLMakeupLive3DFilter.LiveObject3DMetadata();
            this.earringMetadata[i] = new CLMakeupLive3DFilter.LiveEarringMetadata();
            this.faceArtMetadata[i] = new CLMakeupLiveFaceArtFilter.LiveFaceArtMetadata();
            this.faceReshapeMetadata[i] = new CLMakeupLiveFaceReshapeFilter.LiveFaceReshapeMetadata();
            this.faceDistortionMetadata[i] = new CLMakeupLiveFaceDistortionFilter.LiveFaceDistortionMetadata();
            this.dynamicRangeMetadata[i] = new CLMakeupLiveFilter.LiveDynamicRangeMetadata();
            this.stickerData[i] = new CLStickerLiveFilter.StickerData();
            this.hairDyeData[i] = new CLMakeupLiveHairDyeFilter.HairDyeData();
            this.eyebrow3DMetadata[i] = new CLMakeupLive3DEyebrowFilter.LiveEyebrow3DMetadata();
            this.eyebrowWarp3DMetadata[i] = new CLMakeupLive3DEyebrowWarpFilter.LiveEyebrowWarp3DMetadata();
            this.faceContourMetadata[i] = new CLMakeupLiveFaceContourFilter.LiveFaceContourMetadata();
            this.cubeEyewearMetadata[i] = new CLMakeupLiveCubeEyewearFilter.LiveCubeEyewearMetaData();
        }
    }

    public boolean retrieveMetadata() {
        // Argument order here matches setupMetadata array for array but differs from the field
        // declaration order, for example smooth follows blush3D. Keep both calls in step when
        // editing. The engine's boolean is returned unchanged.
        return this.venus.GetMakeupMetadata(this.eyeContactMetadata, this.eyeMakeupMetadata, this.lipstickData, this.linerData, this.blushData, this.blush3DData, this.smoothMetadata, this.frameInformation, this.foundationData, this.foundationMeshData, this.faceReshapeMetadata, this.faceDistortionMetadata, this.object3DMetadata, this.earringMetadata, this.faceArtMetadata, this.dynamicRangeMetadata, this.stickerData, this.hairDyeData, this.eyebrow3DMetadata, this.eyebrowWarp3DMetadata, this.faceContourMetadata, this.cubeEyewearMetadata, this.detectedFace);
    }

    public void setupMetadata() {
        // Uses the flag array last handed to GetMakeupMetadata as the face mask.
        setupMetadata(this.detectedFace);
    }

    /**
     * Lets callers pass a different three-entry flag array, for example one with only index 0 set,
     * while the metadata arrays stay the internal ones; 3 is passed as the face count.
     */
    public void setupMetadata(boolean[] detectedFaces) {
        // A missing filter makes setup a silent no-op rather than an error, while retrieval still
        // works.
        if (this.makeupFilter == null) {
            return;
        }
        this.makeupFilter.setMetadata(this.eyeContactMetadata, this.eyeMakeupMetadata, this.lipstickData, this.linerData, this.blushData, this.blush3DData, this.smoothMetadata, this.frameInformation, this.foundationData, this.foundationMeshData, this.faceReshapeMetadata, this.faceDistortionMetadata, this.object3DMetadata, this.earringMetadata, this.faceArtMetadata, this.dynamicRangeMetadata, this.stickerData, this.hairDyeData, this.eyebrow3DMetadata, this.eyebrowWarp3DMetadata, this.faceContourMetadata, this.cubeEyewearMetadata, detectedFaces, 3);
    }

    public List<CLStickerLiveFilter.StickerData> getStickerDatas() {
        // Copies the three references into an immutable list, so callers cannot replace entries,
        // but each StickerData is the same object the engine and filter calls receive.
        return ImmutableList.copyOf(this.stickerData);
    }

    public boolean[] getDetectedFaceBoolean() {
        // Returns the internal array itself, so writes by the caller change the mask used by the
        // next setupMetadata().
        return this.detectedFace;
    }
}
