/*
 * Carries lip liner shape numbers, a liner type and a non-empty list of color settings. Values are
 * set on the Builder and copied by build into final fields; guidToType picks a liner type from a
 * guid read out of a caller's list.
 */
package com.renvivel.perfectlib.makeupcam.camera;

import com.renvivel.common.java7.Objects;
import com.renvivel.common.utility.MoreCollections;
import com.renvivel.common.utility.Unchecked;
import com.renvivel.perfectlib.jniproxy.VN_Lipliner_Type;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData;
import com.renvivel.thirdparty.com.google.common.base.Preconditions;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableList;
import com.renvivel.thirdparty.io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LipLinerPayload {
    final VN_Lipliner_Type type;
    final int thickness;
    final int smoothness;
    final int widthEnlarge;
    final int upperEnlarge;
    final int lowerEnlarge;
    private final List<Setting> settings;

    private LipLinerPayload(final LipLinerPayload.Builder builder) {
        this.type = builder.type;
        this.thickness = builder.thickness;
        this.smoothness = builder.smoothness;
        this.widthEnlarge = builder.widthEnlarge;
        this.upperEnlarge = builder.upperEnlarge;
        this.lowerEnlarge = builder.lowerEnlarge;
        // Throws if settings() was never called on the builder, so every payload holds a non-empty
        // immutable settings list.
        this.settings = Objects.requireNonNull(builder.settings);
    }

    public List<Setting> getSettings() {
        return this.settings;
    }

    public static LipLinerPayload.Builder builder() {
        return new LipLinerPayload.Builder();
    }

    /**
     * The guid is read only when the list is non-empty; only the satin guid, compared
     * case-insensitively, gives LIPLINER_BRIGHT, and anything else, including a null guid, keeps
     * LIPLINER_THICK. Function.apply may throw a checked exception, so any throwable goes through
     * Unchecked.of and the result is thrown.
     */
    public static <T> VN_Lipliner_Type guidToType(final List<T> lippers, final Function<List<T>, String> guidProvider) {
        try {
            VN_Lipliner_Type type = VN_Lipliner_Type.LIPLINER_THICK;
            if (!MoreCollections.isEmpty(lippers)) {
                String guid = guidProvider.apply(lippers);
                if ("lip_liner_texture_satin".equalsIgnoreCase(guid)) {
                    type = VN_Lipliner_Type.LIPLINER_BRIGHT;
                }
            }
            return type;
        } catch (Throwable t) {
            throw Unchecked.of(t);
        }
    }

    /**
     * One pattern and palette choice with its colors; the ids and the color list must not be null.
     */
    public static final class Setting {
        private final String patternId;
        private final String paletteId;
        private final String subPaletteId;
        private final int paletteColorIndex;
        private final int patternMaskIndex;
        private final List<YMKPrimitiveData.MakeupColor> colors;

        public Setting(final String patternId, final String paletteId, final String subPaletteId, final int paletteColorIndex, final int patternMaskIndex, final List<YMKPrimitiveData.MakeupColor> source) {
            this.patternId = Objects.requireNonNull(patternId, "patternId == null");
            this.paletteId = Objects.requireNonNull(paletteId, "paletteId == null");
            this.subPaletteId = Objects.requireNonNull(subPaletteId, "subPaletteId == null");
            this.paletteColorIndex = paletteColorIndex;
            this.patternMaskIndex = patternMaskIndex;
            Objects.requireNonNull(source, "colors == null");
            // Each color is wrapped in a new MakeupColor built from it, so the caller's list
            // itself is not kept.
            this.colors = new ArrayList<>();
            for (final YMKPrimitiveData.MakeupColor color : source) {
                this.colors.add(new YMKPrimitiveData.MakeupColor(color));
            }
        }

        public String getPatternId() {
            return this.patternId;
        }

        public String getPaletteId() {
            return this.paletteId;
        }

        public String getSubPaletteId() {
            return this.subPaletteId;
        }

        public int getPaletteColorIndex() {
            return this.paletteColorIndex;
        }

        public int getPatternMaskIndex() {
            return this.patternMaskIndex;
        }

        public List<YMKPrimitiveData.MakeupColor> getColors() {
            return Collections.unmodifiableList(this.colors);
        }
    }

    public static class Builder {
        VN_Lipliner_Type type;
        int thickness;
        int smoothness;
        int widthEnlarge;
        int upperEnlarge;
        int lowerEnlarge;
        List<Setting> settings;

        /**
         * type defaults to LIPLINER_THICK, the int settings to 0, and settings to null.
         */
        public Builder() {
            this.type = VN_Lipliner_Type.LIPLINER_THICK;
        }

        public LipLinerPayload.Builder type(final VN_Lipliner_Type type) {
            this.type = Objects.requireNonNull(type);
            return this;
        }

        public LipLinerPayload.Builder thickness(final int thickness) {
            this.thickness = thickness;
            return this;
        }

        public LipLinerPayload.Builder smoothness(final int smoothness) {
            this.smoothness = smoothness;
            return this;
        }

        public LipLinerPayload.Builder widthEnlarge(final int widthEnlarge) {
            this.widthEnlarge = widthEnlarge;
            return this;
        }

        public LipLinerPayload.Builder upperEnlarge(final int upperEnlarge) {
            this.upperEnlarge = upperEnlarge;
            return this;
        }

        public LipLinerPayload.Builder lowerEnlarge(final int lowerEnlarge) {
            this.lowerEnlarge = lowerEnlarge;
            return this;
        }

        public LipLinerPayload.Builder settings(final List<Setting> settings) {
            // A null list throws at isEmpty and an empty one is rejected; an immutable copy is
            // stored, so later changes to the caller's list do not reach the payload.
            Preconditions.checkArgument(!settings.isEmpty());
            this.settings = ImmutableList.copyOf(settings);
            return this;
        }

        public LipLinerPayload build() {
            return new LipLinerPayload(this);
        }
    }
}
