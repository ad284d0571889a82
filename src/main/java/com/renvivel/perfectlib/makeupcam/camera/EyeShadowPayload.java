/*
 * Carries a list of eyeshadow settings, built through Builder and checked by validate. Each
 * Setting requires pattern, palette and sub-palette ids, keeps two indexes, and copies its colors
 * into a private list that callers can only read. The payload stores its list as given and rejects
 * it in validate if it is empty.
 */
package com.renvivel.perfectlib.makeupcam.camera;

import com.renvivel.common.java7.Objects;
import com.renvivel.common.utility.MoreCollections;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EyeShadowPayload implements Validatable {

    private final List<Setting> settings;
    @Override
    public void validate() {
        // Without a call to Builder.settings, the payload holds the Builder's empty default list
        // and fails here.
        if (MoreCollections.isEmpty(settings)) {
            throw new IllegalArgumentException("settings is empty");
        }
    }

    private EyeShadowPayload(List<Setting> settings) {
        this.settings = settings;
    }

    public List<Setting> getSettings() {
        return settings;
    }

    public static class Builder {

        private List<Setting> settings = Collections.emptyList();

        public Builder settings(List<Setting> settings) {
            // The list is stored by reference, and create passes it on unchanged, so later changes
            // the caller makes to it show up in the payload.
            this.settings = settings;
            return this;
        }

        public EyeShadowPayload create() {
            return new EyeShadowPayload(settings);
        }
    }

    public static final class Setting {

        private final String patternId;
        private final String paletteId;
        private final String subPaletteId;
        private final int paletteColorIndex;
        private final int patternMaskIndex;
        private final List<YMKPrimitiveData.MakeupColor> colors;

        /**
         * Each color goes through the MakeupColor copy constructor into a new list, so later
         * changes to the caller's list do not reach this setting.
         */
        public Setting(String patternId, String paletteId, String subPaletteId, int paletteColorIndex, int patternMaskIndex, List<YMKPrimitiveData.MakeupColor> colors) {
            this.patternId = Objects.requireNonNull(patternId, "patternId == null");
            this.paletteId = Objects.requireNonNull(paletteId, "paletteId == null");
            this.subPaletteId = Objects.requireNonNull(subPaletteId, "subPaletteId == null");
            this.paletteColorIndex = paletteColorIndex;
            this.patternMaskIndex = patternMaskIndex;
            Objects.requireNonNull(colors, "colors == null");
            this.colors = new ArrayList<>();
            for (YMKPrimitiveData.MakeupColor color : colors) {
                this.colors.add(new YMKPrimitiveData.MakeupColor(color));
            }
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

        public int getPaletteColorIndex() {
            return paletteColorIndex;
        }

        public int getPatternMaskIndex() {
            return patternMaskIndex;
        }

        /**
         * A read-only view; the colors cannot be changed through it.
         */
        public List<YMKPrimitiveData.MakeupColor> getColors() {
            return Collections.unmodifiableList(colors);
        }
    }
}
