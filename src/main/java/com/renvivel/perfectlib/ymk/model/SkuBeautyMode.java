/*
 * Holds FeatureType, which pairs each SKU feature with a key string and a makeupVersion number,
 * and looks up the number by key.
 */
package com.renvivel.perfectlib.ymk.model;

/**
 * Holds the FeatureType enum.
 */
public final class SkuBeautyMode {

    public enum FeatureType {
        BLUSH("blush", 53), SKIN_TONE("skin_toner", 39), EYE_SHADOW("eye_shadow", 37), EYE_CONTACT("eye_contact", 11),
        EYE_BROW("eye_brow", 34), EYE_LINE("eye_line", 9), EYE_LASH("eye_lash", 15), LIPSTICK("lipstick", 32), WIG("wig", 0), HAIR_DYE("hair_dye", 42),
        EYE_WEAR("eye_wear", 55), HAIR_BAND("hair_band", 0), NECKLACE("necklace", 0), EARRINGS("earrings", 54), HAT("hat", 0),
        FACE_CONTOUR_PATTERN("face_contour_pattern", 36) , LIP_LINER("lip_liner", 40),
        NAIL("nail", 12),
        UNDEFINED("", 0);

        private final String key;
        private final int makeupVersion;

        FeatureType(String key, int makeupVersion){
            this.key = key;
            this.makeupVersion = makeupVersion;
        }

        /**
         * Linear search on the exact key, e.g. "lipstick" returns 32. An unknown or null name
         * returns 0, and so do WIG, HAT and the other entries whose number is 0, so a result of 0
         * does not show that the key was unknown.
         */
        public static int getMakeupVersion(String featureTypeName) {
            for (FeatureType featureType : FeatureType.values()) {
                if (featureType.key.equals(featureTypeName)) {
                    return featureType.makeupVersion;
                }
            }

            return 0;
        }

        @Override
        public String toString() {
            // Returns the key, so string concatenation gives "eye_shadow" rather than
            // "EYE_SHADOW".
            return key;
        }
    }

    private SkuBeautyMode() {
    }
}
