/*
 * Two immutable value holders for per-effect template values. Intensities holds the hidden
 * intensity and the radius; Extras holds the palette ID, the global intensity and the pattern-mask
 * and palette-color indexes. Values are stored as given, with no range check.
 */
package com.renvivel.perfectlib.ymk.template;

/**
 * Per-effect values read from a look template: the hidden intensity and radius, and which palette,
 * color and pattern mask the effect uses.
 */
public final class EffectInfo {

    /**
     * Only the nested classes are used; EffectInfo itself is never instantiated.
     */
    private EffectInfo() {
    }

    public static final class Intensities {
        private final int hiddenIntensity;
        private final int radius;

        public Intensities(int hiddenIntensity, int radius) {
            this.hiddenIntensity = hiddenIntensity;
            this.radius = radius;
        }

        public int getHiddenIntensity() {
            return hiddenIntensity;
        }

        public int getRadius() {
            return radius;
        }

        @Override
        public String toString() {
            // e.g. a hidden intensity of 40 and a radius of 12 print "hiddenIntensity=40,
            // radius=12".
            return "hiddenIntensity=" + hiddenIntensity + ", radius=" + radius;
        }
    }

    public static final class Extras {
        private final String paletteID;
        private final int globalIntensity;
        private final int patternMaskIndex;
        private final int paletteColorIndex;

        /**
         * The three ints follow paletteID in field order: global intensity, pattern-mask index,
         * then palette-color index. Passing them in the wrong order still compiles.
         */
        public Extras(String paletteID, int globalIntensity, int patternMaskIndex, int paletteColorIndex) {
            this.paletteID = paletteID;
            this.globalIntensity = globalIntensity;
            this.patternMaskIndex = patternMaskIndex;
            this.paletteColorIndex = paletteColorIndex;
        }

        public String getPaletteID() {
            return paletteID;
        }

        public int getGlobalIntensity() {
            return globalIntensity;
        }

        public int getPatternMaskIndex() {
            return patternMaskIndex;
        }

        public int getPaletteColorIndex() {
            return paletteColorIndex;
        }
    }
}
