/*
 * Turns a fun-sticker template into sticker items and native sticker settings for the live makeup
 * filter. setTemplate swaps in a new StickerState, whose constructor frees the slots of the old
 * state and acquires one venus slot per face and scene sticker, recording them as bits in
 * usedSlots. applyStickers then pushes image sizes, model offsets, anchors and trigger events to
 * venus under the shared write lock and switches the filter's sticker features on or off.
 * updateStickerData feeds per-frame reset and display flags back to the items. The helper and its
 * current state share venus, the filter, syncLock and the slot mask.
 */
package com.renvivel.perfectlib.makeupcam.camera;

import android.content.Context;
import android.graphics.PointF;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.CLStickerLiveFilter;
import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.core.BaseVenus;
import com.renvivel.perfectlib.jniproxy.CUIMakeupLive;
import com.renvivel.perfectlib.ymk.template.FunStickerTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class FunStickerHelper {
    final BaseVenus venus;
    final Object syncLock;
    final CLMakeupLiveFilter filter;
    final Context appContext;
    /**
     * Taken from ApplyEffectCtrl.VENUS_WRITE_LOCK rather than created here, so sticker writes to
     * venus are serialized with other code that locks the same object.
     */
    final ReentrantReadWriteLock.WriteLock writeLock;
    // Bit mask of the sticker slots acquired from venus
    private final AtomicInteger usedSlots;
    /**
     * Read once at construction; pushToVenus sizes its per-face arrays with it, so a template with
     * more multi-face groups than this count indexes past those arrays.
     */
    final int maxFaceCount;
    /**
     * Replaced as a whole by setTemplate; volatile so other threads that read it without a lock
     * see the newest state.
     */
    private volatile StickerState state;

    public static FunStickerHelper create(final Context appContext, final BaseVenus venus, final CLMakeupLiveFilter filter, Object syncLock) {
        return new FunStickerHelper(appContext, venus, filter, syncLock);
    }

    private FunStickerHelper(final Context appContext, final BaseVenus venus, final CLMakeupLiveFilter filter, Object syncLock) {
        this.usedSlots = new AtomicInteger(0);
        this.maxFaceCount = CUIMakeupLive.GetMaxDetectedFaceCount();
        this.writeLock = ApplyEffectCtrl.VENUS_WRITE_LOCK;
        // Keeps the application context rather than the context passed in.
        this.appContext = appContext.getApplicationContext();
        this.venus = venus;
        this.filter = filter;
        this.syncLock = syncLock;
        // Starts with a state built from FunStickerTemplate.NULL, so state is never null and the
        // getters work before any template is set.
        this.state = new StickerState(FunStickerTemplate.NULL, this);
    }

    void setTemplate(final FunStickerTemplate template) {
        // The old state's items are released before the replacement is built; the new
        // StickerState's constructor then returns the old slot mask to venus and acquires fresh
        // slots.
        state.release();
        if (template.isValid()) {
            state = new StickerState(template, this);
        } else {
            Log.w("FunStickerHelper", "It's an invalid template. GUID=" + template.getGuid());
            // An invalid template also switches off face and scene sticker rendering on the
            // filter, because no refreshVenus runs for the fallback state here.
            disableStickers();
            state = new StickerState(FunStickerTemplate.NULL, this);
        }
    }

    void applyStickers() {
        // Pushes the current state's sticker info to venus first, then hands the template to the
        // positioner.
        state.refreshVenus();
    }

    void updateStickerData(final List<CLStickerLiveFilter.StickerData> stickerDatas) {
        state.updateAllData(stickerDatas);
    }

    public boolean isFunStickerEnabled() {
        return state.template.isValid();
    }

    FunStickerTemplate getTemplate() {
        return state.template;
    }

    public boolean[] isFaceDistortionEnabled() {
        return state.getDistortionFlags();
    }

    private void disableStickers() {
        filter.SetFeatureEnablement(CLMakeupLiveFilter.MakeupLiveFeatures.STICKER, false);
        filter.setSceneStickerEnabled(false);
    }

    public void clearStickers() {
        // releaseItems releases every item but leaves both lists filled, so the check that follows
        // returns early only when the state had no items at all, and in that case the slot mask is
        // left as it is.
        state.releaseItems();
        if (state.faceItems.isEmpty() && state.sceneItems.isEmpty()) {
            return;
        }
        // release clears both lists and marks the state released, after which getDistortionFlags
        // returns the shared all-false array; getAndSet(0) hands the whole mask back to venus and
        // zeroes it in one step.
        state.release();
        venus.releaseSlot(usedSlots.getAndSet(0));
    }

    /**
     * Holds the items built for one template; a new instance is made for every template change,
     * and its face items are stored flat, group after group, in the order pushToVenus walks them.
     */
    private static final class StickerState {
        /**
         * Three false entries, shared by every state and returned whenever no distortion applies.
         */
        private static final boolean[] noDistortion = new boolean[3];
        private final FunStickerTemplate template;
        private final FunStickerHelper helper;
        private final StickerPositioner positioner;
        private final List<StickerItem> faceItems = new ArrayList<>();
        private final List<StickerItem> sceneItems = new ArrayList<>();
        /**
         * Set only by release; getDistortionFlags checks it.
         */
        private boolean released;

        private StickerState(final FunStickerTemplate template, final FunStickerHelper helper) {
            this.template = template;
            this.helper = helper;
            this.positioner = new StickerPositioner(helper);
            buildItems(helper);
        }

        private void buildItems(final FunStickerHelper helper) {
            // Frees the slots held in the helper's mask before acquiring new ones, so a template
            // change does not keep the previous template's slots.
            helper.venus.releaseSlot(helper.usedSlots.getAndSet(0));
            int i = 0;
            for (final FunStickerTemplate.MultiFaceSticker multiFaceSticker : this.template.getMultifaceStickers()) {
                int j = 0;
                for (final FunStickerTemplate.BaseSticker faceSticker : multiFaceSticker.getFaceStickers()) {
                    final int slot = helper.venus.acquireSlot();
                    // Records the slot as one bit of the mask: slot 3 sets bit value 8, so slots 0
                    // and 3 together give a mask of 9.
                    helper.usedSlots.set(helper.usedSlots.get() | (1 << slot));
                    // Each face item carries its position j within its group and the group index
                    // i; this flat order is what pushToVenus's k counter relies on.
                    this.faceItems.add(new StickerItem.StickerItemBuilder(helper, this.positioner, faceSticker, this.template.getRootFolder(), slot, j++, i).buildFaceItem());
                }
                ++i;
            }
            int sceneIndex = 0;
            for (final FunStickerTemplate.BaseSticker sceneSticker : this.template.getSceneStickers()) {
                final int slot = helper.venus.acquireSlot();
                helper.usedSlots.set(helper.usedSlots.get() | (1 << slot));
                // Scene items get a running index and -1 in place of a group index, which
                // updateSceneItems later matches on.
                this.sceneItems.add(new StickerItem.StickerItemBuilder(helper, this.positioner, sceneSticker, this.template.getRootFolder(), slot, sceneIndex++, -1).buildSceneItem());
            }
        }

        private void release() {
            clearItems();
            released = true;
        }

        private void clearItems() {
            for (StickerItem faceItem : faceItems) {
                faceItem.release();
            }
            faceItems.clear();
            for (StickerItem sceneItem : sceneItems) {
                sceneItem.release();
            }
            sceneItems.clear();
        }

        private void refreshVenus() {
            pushToVenus();
            applyModel();
        }

        /**
         * Flattens the template into parallel arrays with one outer entry per multi-face group,
         * the shape SetStickerInfo takes.
         */
        private void pushToVenus() {
            final int count = this.helper.maxFaceCount;
            // Per-group sticker counts; entries past the last group stay 0, and the matching rows
            // of the other outer arrays stay null.
            final int[] maxFaceCount = new int[count];
            final int[][] faceWidths = new int[count][];
            final int[][] faceHeights = new int[count][];
            final PointF[][] modelOffset = new PointF[count][];
            final float[][] modelScaleRatio = new float[count][];
            final float[][] modelDepthRatio = new float[count][];
            final PointF[][][] imageAnchorPoint = new PointF[count][][];
            final int[][] imageAnchorCount = new int[count][];
            final int[][] triggerEvent = new int[count][];
            int i = 0;
            int k = 0;
            for (final FunStickerTemplate.MultiFaceSticker multiFaceSticker : this.template.getMultifaceStickers()) {
                final List<FunStickerTemplate.FaceSticker> faceStickers = multiFaceSticker.getFaceStickers();
                final int size = faceStickers.size();
                faceWidths[i] = new int[size];
                faceHeights[i] = new int[size];
                modelOffset[i] = new PointF[size];
                modelScaleRatio[i] = new float[size];
                modelDepthRatio[i] = new float[size];
                imageAnchorPoint[i] = new PointF[size][];
                imageAnchorCount[i] = new int[size];
                triggerEvent[i] = new int[size];
                maxFaceCount[i] = size;
                int j = 0;
                while (j < size) {
                    // k runs across all groups, so the j-th sticker of group i maps to the
                    // faceItems entry buildItems created for it; with groups of 2 and 3 stickers,
                    // group 1's first sticker is faceItems.get(2).
                    final StickerItem sticker = this.faceItems.get(k);
                    faceWidths[i][j] = sticker.imageWidth;
                    faceHeights[i][j] = sticker.imageHeight;
                    final FunStickerTemplate.FaceSticker faceSticker = faceStickers.get(j);
                    modelOffset[i][j] = faceSticker.getModelOffest();
                    modelScaleRatio[i][j] = faceSticker.getModelScaleRatio();
                    modelDepthRatio[i][j] = faceSticker.getModelDepthRatio();
                    final int anchorCount = faceSticker.getImageAnchorPoint().size();
                    imageAnchorPoint[i][j] = faceSticker.getImageAnchorPoint().toArray(new PointF[anchorCount]);
                    imageAnchorCount[i][j] = anchorCount;
                    triggerEvent[i][j] = faceSticker.getTriggerEvent();
                    ++j;
                    ++k;
                }
                ++i;
            }
            final int sceneCount = this.template.getSceneStickers().size();
            final int[] sceneTriggerEvent = new int[sceneCount];
            final int[] sceneWidths = new int[sceneCount];
            final int[] sceneHeights = new int[sceneCount];
            final int[] sceneImageMode = new int[sceneCount];
            final int[] sceneCapInsetTop = new int[sceneCount];
            final int[] sceneCapInsetBottom = new int[sceneCount];
            for (i = 0; i < sceneCount; ++i) {
                final StickerItem sceneStickerItem = this.sceneItems.get(i);
                final FunStickerTemplate.SceneSticker sceneSticker = this.template.getSceneStickers().get(i);
                sceneTriggerEvent[i] = sceneSticker.getTriggerEvent();
                sceneWidths[i] = sceneStickerItem.imageWidth;
                sceneHeights[i] = sceneStickerItem.imageHeight;
                sceneImageMode[i] = sceneSticker.getAlignMode();
                sceneCapInsetTop[i] = sceneSticker.getCapInsetTop();
                // Turns the bottom inset into a row measured from the top: an image 400 high with
                // a bottom inset of 50 gives 350.
                sceneCapInsetBottom[i] = sceneStickerItem.imageHeight - sceneSticker.getCapInsetBottom();
            }
            // The filter is readied under syncLock, venus is written under the write lock, and
            // enablement is set under syncLock again; the two locks are never held together here.
            synchronized (this.helper.syncLock) {
                this.helper.filter.prepareStickerUpdate();
            }
            this.helper.writeLock.lock();
            try {
                this.helper.venus.SetStickerInfo(faceWidths, faceHeights, modelOffset, modelScaleRatio, modelDepthRatio, imageAnchorPoint, imageAnchorCount, triggerEvent, maxFaceCount, sceneTriggerEvent, sceneWidths, sceneHeights, sceneImageMode, sceneCapInsetTop, sceneCapInsetBottom, sceneCount);
                // Only the first extra event, if there is one, is sent to venus.
                if (!this.template.getExtraEvents().isEmpty()) {
                    final FunStickerTemplate.ExtraEvent extraEvent = this.template.getExtraEvents().get(0);
                    this.helper.venus.SetEventInfo(extraEvent.getTriggerEvent(), extraEvent.getReactEvent());
                }
            } finally {
                this.helper.writeLock.unlock();
            }
            synchronized (this.helper.syncLock) {
                // Face and scene rendering are switched on separately, each only when this state
                // has items of that kind.
                this.helper.filter.SetFeatureEnablement(CLMakeupLiveFilter.MakeupLiveFeatures.STICKER, !this.faceItems.isEmpty());
                this.helper.filter.setSceneStickerEnabled(!this.sceneItems.isEmpty());
            }
        }

        private void applyModel() {
            positioner.applyTemplate(template);
        }

        /**
         * Takes one StickerData per face, where entry i updates the face items whose face index is
         * i and entry 0 also carries the scene flags; an empty list throws at get(0).
         */
        void updateAllData(final List<CLStickerLiveFilter.StickerData> stickerDatas) {
            int i = 0;
            for (final CLStickerLiveFilter.StickerData stickerData : stickerDatas) {
                updateFaceItems(stickerData, i++);
            }
            final CLStickerLiveFilter.StickerData sceneStickerData = stickerDatas.get(0);
            updateSceneItems(sceneStickerData);
        }

        /**
         * Releases every item but keeps both lists, unlike clearItems.
         */
        void releaseItems() {
            for (StickerItem faceItem : faceItems) {
                faceItem.release();
            }
            for (StickerItem sceneItem : sceneItems) {
                sceneItem.release();
            }
        }

        private void updateFaceItems(final CLStickerLiveFilter.StickerData singleFaceData, final int faceIndex) {
            updateItems(this.faceItems, singleFaceData.reset_decoder, singleFaceData.is_face_sticker_displayed, faceIndex);
        }

        private void updateSceneItems(final CLStickerLiveFilter.StickerData sceneData) {
            updateItems(this.sceneItems, sceneData.reset_scene_decoder, sceneData.is_scene_displayed, -1);
        }

        /**
         * reset and show are indexed by position among the matching items only, not in the whole
         * list: for face 1 with items of faces 0, 0, 1, 1, flags 0 and 1 apply to the third and
         * fourth items.
         */
        private static void updateItems(final Iterable<StickerItem> items, final boolean[] reset, final boolean[] show, final int faceIndex) {
            int itemIndex = 0;
            for (final StickerItem item : items) {
                if (item.faceIndex != faceIndex) {
                    continue;
                }
                if (reset[itemIndex]) {
                    item.resetDecoder();
                }
                item.setDisplayed(show[itemIndex]);
                ++itemIndex;
            }
        }

        /**
         * Flags come from the positioner only while this state holds a valid template and has not
         * been released; otherwise the shared all-false array is returned.
         */
        boolean[] getDistortionFlags() {
            return template.isValid() && !released
                    ? positioner.getDistortionFlags()
                    : noDistortion;
        }
    }
}
