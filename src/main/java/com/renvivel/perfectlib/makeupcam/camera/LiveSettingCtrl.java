/*
 * Holds the live makeup state shown here: which beauty modes are on and, per mode, identifiers,
 * colors, reshape intensities, payloads and an eyebrow setting, plus patterns, masks and palette
 * colors looked up by guid. Other code fills it through put, set and enable calls, and readers
 * such as the LiveParameters objects query it by mode during their update(). Thread handling
 * differs by field: the enabled set is guarded by its own lock, the guid-keyed maps and payloads
 * are ConcurrentHashMaps, the eyebrow setting is volatile, and the remaining EnumMaps and plain
 * fields have no synchronization of their own.
 */
package com.renvivel.perfectlib.makeupcam.camera;

import com.renvivel.common.java7.Objects;
import com.renvivel.perfectlib.ymk.engine.DecodeListener;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.perfectlib.ymk.model.ItemSubType;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData.EyebrowMode;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData.MakeupColor;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData.Mask;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData.Pattern;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData.SourceType;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableList;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class LiveSettingCtrl {

    /**
     * Guarded by synchronizing on the set itself; every method here that reads or changes it takes
     * that lock.
     */
    private final Set<BeautyMode> enabledModes = EnumSet.noneOf(BeautyMode.class);
    private final Map<BeautyMode, String> patternGuids = new EnumMap<>(BeautyMode.class);
    private final Map<BeautyMode, String> paletteGuids = new EnumMap<>(BeautyMode.class);
    private final Map<BeautyMode, String> skuSetIds = new EnumMap<>(BeautyMode.class);
    private final Map<BeautyMode, List<MakeupColor>> makeupColors = new EnumMap<>(BeautyMode.class);
    private final Map<BeautyMode, Integer> reshapeIntensities = new EnumMap<>(BeautyMode.class);
    /**
     * ConcurrentHashMap rejects null keys and values, so putPattern, putMasks and putPaletteColors
     * throw NullPointerException on a null guid or value, whereas the EnumMap-backed setters
     * accept null values.
     */
    private final Map<String, Pattern> patterns = new ConcurrentHashMap<>();
    private final Map<String, List<Mask>> masks = new ConcurrentHashMap<>();
    /**
     * Because this map cannot hold null, setPayload turns a null payload into a removal.
     */
    private final Map<BeautyMode, Object> payloads = new ConcurrentHashMap<>();
    private final Map<String, List<MakeupColor>> paletteColors = new ConcurrentHashMap<>();
    /**
     * Volatile and never null: it starts at the shared default and the setter rejects null.
     */
    private volatile LiveParameters.Eyebrow.Setting eyebrowSetting = LiveParameters.Eyebrow.Setting.defaultSetting;

    private int sizeIntensity;
    private SourceType sourceType;
    private String lookId;

    private final Map<BeautyMode, String> skuGuids = new EnumMap<>(BeautyMode.class);
    private final Map<BeautyMode, String> skuItemGuids = new EnumMap<>(BeautyMode.class);

    /**
     * Each listener is created once per controller and handed out by the getters below, so all
     * callers share the same three instances.
     */
    private final DecodeListener eyeContactPyramidStartLevel = new DecodeListener();
    private final DecodeListener eyeContactPyramidLevelCount = new DecodeListener();
    private final DecodeListener eyeContactModelArraySize = new DecodeListener();

    public void enable(BeautyMode beautyMode) {
        synchronized (enabledModes) {
            enabledModes.add(beautyMode);
        }
    }

    public void disable(BeautyMode beautyMode) {
        synchronized (enabledModes) {
            enabledModes.remove(beautyMode);
        }
    }

    public boolean isEnabled(BeautyMode beautyMode) {
        synchronized (enabledModes) {
            return enabledModes.contains(beautyMode);
        }
    }

    /**
     * Only FACE_CONTOUR is refined by subtype: for it the result is true when the stored
     * FaceContourPayload has a highlight or contour setting whose item subtype equals subType, and
     * for any other enabled mode subType is ignored. Example: FACE_CONTOUR enabled with no
     * payload, or with a payload of another type, gives false.
     */
    public boolean isEnabled(BeautyMode beautyMode, ItemSubType subType) {
        synchronized (enabledModes) {
            if (!enabledModes.contains(beautyMode)) {
                return false;
            }

            if (beautyMode != BeautyMode.FACE_CONTOUR) {
                return true;
            }

            // The payload is read while holding the enabled-set lock, but the payload map is not
            // guarded by that lock; it relies on its own concurrency.
            final Object payload = getPayload(beautyMode);

            if (!(payload instanceof FaceContourPayload)) {
                return false;
            }

            FaceContourPayload.Setting highlightSetting = ((FaceContourPayload) payload).getHighlightSetting();
            FaceContourPayload.Setting contourSetting = ((FaceContourPayload) payload).getContourSetting();

            return (highlightSetting != null && highlightSetting.getItemSubType() == subType)
                    || (contourSetting != null && contourSetting.getItemSubType() == subType);
        }
    }

    public Set<BeautyMode> getEnabledEffects() {
        synchronized (enabledModes) {
            // Returns a copy so callers can iterate it without holding the lock; since the source
            // is an EnumSet, copyOf also works when the set is empty.
            return EnumSet.copyOf(enabledModes);
        }
    }

    public void putPatternGuid(BeautyMode beautyMode, String patternGuid) {
        patternGuids.put(beautyMode, patternGuid);
    }

    public String getPatternGuid(BeautyMode beautyMode) {
        return patternGuids.get(beautyMode);
    }

    public void putSkuSetId(BeautyMode beautyMode, String skuSetId) {
        skuSetIds.put(beautyMode, skuSetId);
    }

    public String getSkuSetId(BeautyMode beautyMode) {
        return skuSetIds.get(beautyMode);
    }

    public void putPaletteGuid(BeautyMode beautyMode, String paletteGuid) {
        paletteGuids.put(beautyMode, paletteGuid);
    }

    public String getPaletteGuid(BeautyMode beautyMode) {
        return paletteGuids.get(beautyMode);
    }

    public void putMakeupColor(BeautyMode beautyMode, MakeupColor makeupColor) {
        // ImmutableList.of does not accept null, so a null color is stored as a null list instead
        // of being wrapped.
        putMakeupColors(beautyMode, makeupColor != null ? ImmutableList.of(makeupColor) : null);
    }

    public void putMakeupColors(BeautyMode beautyMode, List<MakeupColor> colors) {
        makeupColors.put(beautyMode, colors);
    }

    public List<MakeupColor> getMakeupColors(BeautyMode beautyMode) {
        return makeupColors.get(beautyMode);
    }

    public void putPattern(String patternGuid, Pattern pattern) {
        patterns.put(patternGuid, pattern);
    }

    public Pattern getPattern(String patternGuid) {
        return patterns.get(patternGuid);
    }

    public void putMasks(String paletteGuid, List<Mask> masks) {
        this.masks.put(paletteGuid, masks);
    }

    public List<Mask> getMasks(String paletteGuid) {
        return masks.get(paletteGuid);
    }

    /*package*/ void setPayload(BeautyMode beautyMode, Object payload) {
        if (payload == null) {
            payloads.remove(beautyMode);
        } else {
            payloads.put(beautyMode, payload);
        }
    }

    public Object getPayload(BeautyMode beautyMode) {
        return payloads.get(beautyMode);
    }

    public void putPaletteColors(String paletteGuid, List<MakeupColor> colors) {
        paletteColors.put(paletteGuid, colors);
    }

    public List<MakeupColor> getPaletteColors(String paletteGuid) {
        return paletteColors.get(paletteGuid);
    }

    public int getSizeIntensity() {
        return sizeIntensity;
    }

    public void setSizeIntensity(int sizeIntensity) {
        this.sizeIntensity = sizeIntensity;
    }

    public int getReshapeIntensity(BeautyMode beautyMode) {
        // Example: a mode never given an intensity returns -1000, while one set to 0 returns 0;
        // stored values are never null because the setter takes an int.
        return this.reshapeIntensities.containsKey(beautyMode) ? this.reshapeIntensities.get(beautyMode) : -1000;
    }

    public void setReshapeIntensity(BeautyMode beautyMode, int intensity) {
        this.reshapeIntensities.put(beautyMode, intensity);
    }

    public LiveParameters.Eyebrow.Setting getEyebrowSetting() {
        return eyebrowSetting;
    }

    public void setEyebrowSetting(LiveParameters.Eyebrow.Setting setting) {
        this.eyebrowSetting = Objects.requireNonNull(setting);
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public void setLookID(String lookId) {
        this.lookId = lookId;
    }

    public void putSkuGuid(BeautyMode beautyMode, String skuGuid) {
        skuGuids.put(beautyMode, skuGuid);
    }

    public String getSkuGuid(BeautyMode beautyMode) {
        return skuGuids.get(beautyMode);
    }

    public void putSkuItemGuid(BeautyMode beautyMode, String skuItemGuid) {
        skuItemGuids.put(beautyMode, skuItemGuid);
    }

    public String getSkuItemGuid(BeautyMode beautyMode) {
        return skuItemGuids.get(beautyMode);
    }

    public static int getDefaultIntensity(BeautyMode beautyMode) {
        // Switching on a null mode throws NullPointerException. EYE_SIZE falls through to
        // FACE_RESHAPE's 0, and every mode not listed gets 50.
        switch (beautyMode) {
            case EYE_CONTACT:
                return 40;

            case EYE_LASHES:
                return 75;

            case EYE_BROW:
                return EyebrowMode.ORIGINAL.getDefaultColorIntensity();

            case BLUSH:
                return 25;

            case SKIN_TONER:
                return 45;

            case EYE_SIZE:
                // fall-through
            case FACE_RESHAPE:
                return 0;

            default:
                return 50;
        }
    }

    public DecodeListener getEyeContactPyramidStartLevel() {
        return eyeContactPyramidStartLevel;
    }

    public DecodeListener getEyeContactPyramidLevelCount() {
        return eyeContactPyramidLevelCount;
    }

    public DecodeListener getEyeContactModelArraySize() {
        return eyeContactModelArraySize;
    }

    public boolean isObject3dEnabled() {
        // Returns at the first enabled mode in ApplyEffectCtrl.object3dModes; each isEnabled call
        // locks on its own, so the loop is not one atomic check across all the modes.
        for (BeautyMode beautyMode : ApplyEffectCtrl.object3dModes) {
            if (this.isEnabled(beautyMode)) {
                return true;
            }
        }
        return false;
    }
}
