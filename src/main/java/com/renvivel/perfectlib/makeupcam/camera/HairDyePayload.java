/*
 * Carries the colors and ombre settings of a hair dye effect. Color lists come either from a
 * setupPayloadColors overload, which pads missing palettes and shine values with the first entry,
 * or from Builder.duplicateAndUpdateIntensity, which copies an existing payload with new color
 * intensities. The Builder collects the values, create passes them to the private constructor, and
 * validate checks that a color list was set.
 */
package com.renvivel.perfectlib.makeupcam.camera;

import com.renvivel.common.java7.Objects;
import com.renvivel.common.utility.Log;
import com.renvivel.common.utility.MoreCollections;
import com.renvivel.common.utility.ValueChecker;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class HairDyePayload implements Validatable {

    @Override
    public void validate() {
        // The Builder leaves colors null unless setColors or duplicateAndUpdateIntensity is
        // called, so this catches a payload created without colors.
        Objects.requireNonNull(this.colors, "payload colors == null");
    }

    /**
     * Palette and intensities of one dye color; the fields are package-visible so
     * setupPayloadColors and applyIntensities can fill them directly.
     */
    public static class Color {
        volatile String palette;
        volatile int colorIntensity;
        volatile int shineIntensity;
        volatile String skuGuid;
        volatile String skuItemGuid;

        public Color() {
        }

        /**
         * Copies field by field; copy() uses it so intensity changes made on the copy never touch
         * the source color.
         */
        public Color(final HairDyePayload.Color origin) {
            this.palette = origin.palette;
            this.colorIntensity = origin.colorIntensity;
            this.shineIntensity = origin.shineIntensity;
            this.skuGuid = origin.skuGuid;
            this.skuItemGuid = origin.skuItemGuid;
        }

        public String getPalette() {
            return this.palette;
        }

        public int getColorIntensity() {
            return this.colorIntensity;
        }

        public int getShineIntensity() {
            return this.shineIntensity;
        }

        public void setSkuGuid(final String skuGuid) {
            this.skuGuid = skuGuid;
        }

        public String getSkuGuid() {
            return this.skuGuid;
        }

        public void setSkuItemGuid(final String skuItemGuid) {
            this.skuItemGuid = skuItemGuid;
        }

        public String getSkuItemGuid() {
            return this.skuItemGuid;
        }

        HairDyePayload.Color copy() {
            return new HairDyePayload.Color(this);
        }
    }

    /**
     * Not final and not copied: the list given to setColors is kept as it is, and getColors wraps
     * it in a read-only view.
     */
    private List<HairDyePayload.Color> colors;
    private final float ombreLineOffset;
    private final float ombreRange;
    private final boolean switchColor;
    private final YMKPrimitiveData.HairDyePatternType hairDyePatternType;

    public List<HairDyePayload.Color> getColors() {
        return Collections.unmodifiableList(this.colors);
    }

    public float getOmbreLineOffset() {
        // The stored offset is kept raw and passed through ValueChecker on every read, as is
        // ombreRange below.
        return ValueChecker.clampPlusMinus1(this.ombreLineOffset);
    }

    public float getOmbreRange() {
        return ValueChecker.clampZeroToOne(this.ombreRange);
    }

    public boolean isSwitchColor() {
        return this.switchColor;
    }

    public YMKPrimitiveData.HairDyePatternType getHairDyePatternType() {
        return this.hairDyePatternType;
    }

    private HairDyePayload(final HairDyePayload.Builder builder) {
        this.colors = builder.colors;
        this.ombreLineOffset = builder.ombreLineOffset;
        this.ombreRange = builder.ombreRange;
        this.switchColor = builder.switchColor;
        this.hairDyePatternType = builder.hairDyePatternType;
    }

    /**
     * Makes one Color per makeup color; a shorter palette list reuses its first palette, so
     * palettes (A, B) with three colors give A, B, A.
     */
    public static List<HairDyePayload.Color> setupPayloadColors(final List<String> palettes, final List<YMKPrimitiveData.MakeupColor> makeupColors) {
        // When isEmpty reports either list empty, the result is Collections.emptyList(), which
        // cannot be added to.
        if (MoreCollections.isEmpty(palettes) || MoreCollections.isEmpty(makeupColors)) {
            return Collections.emptyList();
        }
        List<HairDyePayload.Color> payloadColors = new ArrayList<>();
        HairDyePayload.Color colorInfo;
        for (int i = 0; i < makeupColors.size(); i++) {
            colorInfo = new HairDyePayload.Color();
            colorInfo.palette = i < palettes.size() ? palettes.get(i) : palettes.get(0);
            colorInfo.colorIntensity = makeupColors.get(i).getIntensity();
            colorInfo.shineIntensity = makeupColors.get(i).getShineIntensity();
            payloadColors.add(colorInfo);
        }
        return payloadColors;
    }

    /**
     * The count comes from colorIntensities; palettes and shine values fall back to their first
     * entry when shorter, so intensities (80, 60, 40) with shines (10) give shine 10 for all
     * three.
     */
    public static List<HairDyePayload.Color> setupPayloadColors(final List<String> palettes, final List<Integer> colorIntensities, final List<Integer> shineIntensities) {
        if (MoreCollections.isEmpty(palettes) || MoreCollections.isEmpty(colorIntensities) || MoreCollections.isEmpty(shineIntensities)) {
            return Collections.emptyList();
        }
        final List<HairDyePayload.Color> payloadColors = new ArrayList<>();
        HairDyePayload.Color colorInfo;
        for (int i = 0; i < colorIntensities.size(); i++) {
            colorInfo = new HairDyePayload.Color();
            colorInfo.palette = i < palettes.size() ? palettes.get(i) : palettes.get(0);
            colorInfo.colorIntensity = colorIntensities.get(i);
            colorInfo.shineIntensity = i < shineIntensities.size() ? shineIntensities.get(i) : shineIntensities.get(0);
            payloadColors.add(colorInfo);
        }
        return payloadColors;
    }

    public static class Builder {
        private List<HairDyePayload.Color> colors;
        private float ombreLineOffset;
        private float ombreRange;
        private boolean switchColor;
        private YMKPrimitiveData.HairDyePatternType hairDyePatternType;

        /**
         * The pattern type defaults to NONE; the floats start at zero, switchColor at false, and
         * colors at null.
         */
        public Builder() {
            this.hairDyePatternType = YMKPrimitiveData.HairDyePatternType.NONE;
        }

        /**
         * Copies every setting of payload, but its colors go through applyIntensities, so the
         * source payload's Color objects stay unchanged.
         */
        public HairDyePayload.Builder duplicateAndUpdateIntensity(final HairDyePayload payload, final int... newIntensities) {
            this.colors = applyIntensities(payload.colors, newIntensities);
            this.ombreLineOffset = payload.ombreLineOffset;
            this.ombreRange = payload.ombreRange;
            this.switchColor = payload.switchColor;
            this.hairDyePatternType = payload.hairDyePatternType;
            return this;
        }

        /**
         * Walks origin, not newIntensities: with three colors and intensities (50, 60), the first
         * two get 50 and 60, the third keeps its old intensity and an error is logged; extra
         * intensities are ignored. The result is an immutable list.
         */
        private static List<HairDyePayload.Color> applyIntensities(final List<HairDyePayload.Color> origin, final int... newIntensities) {
            final ImmutableList.Builder<HairDyePayload.Color> builder = new ImmutableList.Builder<HairDyePayload.Color>();
            for (int i = 0; i < origin.size(); ++i) {
                final HairDyePayload.Color copy = origin.get(i).copy();
                if (newIntensities.length > i) {
                    copy.colorIntensity = newIntensities[i];
                } else {
                    Log.e("HairDyePayload", "colors.size()=" + origin.size() + ", newIntensities.length=" + newIntensities.length);
                }
                builder.add(copy);
            }
            return builder.build();
        }

        /**
         * Stores the list reference as given.
         */
        public HairDyePayload.Builder setColors(final List<HairDyePayload.Color> colors) {
            this.colors = colors;
            return this;
        }

        public HairDyePayload.Builder setOmbreLineOffset(final float ombreLineOffset) {
            this.ombreLineOffset = ombreLineOffset;
            return this;
        }

        public HairDyePayload.Builder setOmbreRange(final float ombreRange) {
            this.ombreRange = ombreRange;
            return this;
        }

        public HairDyePayload.Builder setSwitchColor(final boolean switchColor) {
            this.switchColor = switchColor;
            return this;
        }

        public HairDyePayload.Builder setHairDyePatternType(final YMKPrimitiveData.HairDyePatternType hairDyePatternType) {
            this.hairDyePatternType = hairDyePatternType;
            return this;
        }

        public HairDyePayload create() {
            return new HairDyePayload(this);
        }
    }
}
