/*
 * Bundles an optional highlight setting and an optional contour setting with a global intensity,
 * which defaults to 50. validate requires at least one of the two settings. updateSerialNumber
 * takes one number from the shared Setting.SN_COUNTER and stamps it on both settings, but each
 * setting keeps only the first number it ever receives. Builder.overrideAvailableValue merges the
 * non-null settings of another payload into the builder, sharing the same Setting objects. Each
 * Setting keeps its colors as an immutable list of copies.
 */
package com.renvivel.perfectlib.makeupcam.camera;

import com.renvivel.perfectlib.ymk.model.ItemSubType;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableList;
import com.renvivel.thirdparty.com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class FaceContourPayload implements Validatable
{
    private final Setting highlightSetting;
    private final Setting contourSetting;
    private final int globalIntensity;

    @Override
    public void validate() {
        // Either setting alone is enough; the check fails only when both are missing.
        if (highlightSetting == null && contourSetting == null) {
            throw new NullPointerException("highlight and contour setting are null");
        }
    }

    private FaceContourPayload(Setting highlightSetting, Setting contourSetting, int globalIntensity) {
        this.highlightSetting = highlightSetting;
        this.contourSetting = contourSetting;
        this.globalIntensity = globalIntensity;
    }

    public Setting getHighlightSetting() {
        return highlightSetting;
    }

    public Setting getContourSetting() {
        return contourSetting;
    }


    public int getGlobalIntensity() {
        return globalIntensity;
    }

    /**
     * Both settings get the same number, so they can be told apart as one application. For
     * example, if the counter is at 5, both are stamped 5 and the counter moves to 6. The counter
     * advances even when both settings are null, and a setting that was already stamped keeps its
     * old number.
     */
    public void updateSerialNumber() {
        final int sn = Setting.SN_COUNTER.getAndIncrement();
        if(highlightSetting != null) {
            highlightSetting.setApplySN(sn);
        }
        if(contourSetting != null) {
            contourSetting.setApplySN(sn);
        }
    }

    public static class Builder {

        private Setting highlightSetting;
        private Setting contourSetting;
        private int globalIntensity = 50;

        public Builder highlightSetting(Setting highlightSetting) {
            this.highlightSetting = highlightSetting;
            return this;
        }

        public Builder contourSetting(Setting contourSetting) {
            this.contourSetting = contourSetting;
            return this;
        }

        public Builder globalIntensity(int globalIntensity) {
            this.globalIntensity = globalIntensity;
            return this;
        }

        /**
         * Copies only the settings that val actually has, and takes val's intensity whenever at
         * least one of them is present. A null val, or one with neither setting, leaves the
         * builder unchanged. The Setting objects are shared rather than copied, so a serial number
         * stamped through one payload shows in the other.
         */
        public Builder overrideAvailableValue(FaceContourPayload val){
            if(val == null){
                return this;
            }
            if(val.highlightSetting != null){
                highlightSetting = val.highlightSetting;
                globalIntensity = val.globalIntensity;
            }
            if(val.contourSetting != null){
                contourSetting = val.contourSetting;
                globalIntensity = val.globalIntensity;
            }
            return this;
        }

        public FaceContourPayload create() {
            return new FaceContourPayload(highlightSetting, contourSetting, globalIntensity);
        }
    }

    /**
     * Describes one highlight or contour product. applySN is the only field that can change after
     * construction, and it changes at most once, from -1 to a stamped number.
     */
    public static class Setting {

        private final String skuId;
        private final String skuSetId;
        private int applySN;
        private final String patternId;
        private final String paletteId;
        private final String subPaletteId;
        private List<YMKPrimitiveData.MakeupColor> makeupColors;
        private final ItemSubType itemSubType;
        private final int patternMaskIndex;
        private final int paletteColorIndex;

        /**
         * A single process-wide counter shared by every payload, starting at 0.
         */
        public static final AtomicInteger SN_COUNTER = new AtomicInteger();

        /**
         * The copy keeps the source's applySN, so a copy of a stamped setting cannot be stamped
         * again.
         */
        public Setting(Setting setting) {
            this(setting.applySN, setting.skuSetId, setting.skuId,
                    setting.patternId, setting.paletteId, setting.subPaletteId, setting.makeupColors, setting.itemSubType,
                    setting.patternMaskIndex, setting.paletteColorIndex);
        }

        public Setting(String skuSetId, String skuId, String patternId, String paletteId, String subPaletteId, List<YMKPrimitiveData.MakeupColor> makeupColors, ItemSubType itemSubType, int patternMaskIndex, int paletteColorIndex) {
            // Public construction always starts unstamped, with applySN set to -1.
            this(-1, skuSetId, skuId, patternId, paletteId, subPaletteId, makeupColors, itemSubType, patternMaskIndex, paletteColorIndex);
        }
        private Setting(int applySN, String skuSetId, String skuId, String patternId, String paletteId, String subPaletteId, List<YMKPrimitiveData.MakeupColor> makeupColors, ItemSubType itemSubType, int patternMaskIndex, int paletteColorIndex) {
            this.skuSetId = skuSetId;
            this.applySN = applySN;
            this.skuId = skuId;
            this.patternId = patternId;
            this.paletteId = paletteId;
            this.subPaletteId = subPaletteId;
            this.makeupColors = copyColors(makeupColors);
            this.itemSubType = itemSubType;
            this.patternMaskIndex = patternMaskIndex;
            this.paletteColorIndex = paletteColorIndex;
        }

        /**
         * Each color goes through the MakeupColor copy constructor and the results are frozen in
         * an ImmutableList, so getMakeupColors can return the list directly.
         */
        private static List<YMKPrimitiveData.MakeupColor> copyColors(List<YMKPrimitiveData.MakeupColor> makeupColors) {
            return ImmutableList.copyOf(Lists.transform(makeupColors, makeupColor -> new YMKPrimitiveData.MakeupColor(makeupColor)));
        }

        public int getApplySN() {
            return applySN;
        }

        /**
         * Writes only while the value is still -1, which makes the first stamp permanent.
         */
        private void setApplySN(int applySN){
            if(this.applySN == -1) {
                this.applySN = applySN;
            }
        }

        public String getSkuSetId() {
            return skuSetId;
        }

        public String getSkuId() {
            return skuId;
        }

        public String getPatternId() {
            return patternId;
        }

        public String getPaletteId() {
            return paletteId;
        }

        public String getSubPaletteId() {
            return subPaletteId;
        }

        public List<YMKPrimitiveData.MakeupColor> getMakeupColors() {
            return makeupColors;
        }

        public ItemSubType getItemSubType() {
            return itemSubType;
        }

        public int getPatternMaskIndex() {
            return patternMaskIndex;
        }

        public int getPaletteColorIndex() {
            return paletteColorIndex;
        }
    }
}
