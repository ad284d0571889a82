/*
 * Holds EventFeature, whose constants each carry a fixed applyPrefixName read through
 * getApplyPrefixName. The strings mix camelCase and snake_case and often differ from the constant
 * name, e.g. LipColor carries "lipstick", HairDye "haircolor" and NoseLength "nose_lift". Code
 * must therefore go by the string, not by name(). Nothing here maps a string back to its constant.
 */
package com.renvivel.perfectlib.ymk.model;

/**
 * Holds the EventFeature enum.
 */
public final class YMKFeatures {

    public enum EventFeature {
            Looks("looks"),
            SkinSmoothener("skinsmooth"),
            Foundation("foundation"),
            Blush("blush"),
            /**
             * FaceReshaper uses camelCase, while its left and right variants use snake_case under
             * a different stem, "face_shaper".
             */
            FaceReshaper("faceReshape"),
            FaceReshaperLeft("face_shaper_left"),
            FaceReshaperRight("face_shaper_right"),
            /**
             * FaceContour and FaceContourPattern carry different strings, "faceContour" and
             * "face_contour".
             */
            FaceContour("faceContour"),
            FaceContourPattern("face_contour"),
            FaceHighlight("face_highlight"),
            HighlightContour("highlightcontour"),
            NoseEnhance("noseEnhance"),
            BlemishRemoval("blemishRemoval"),
            ShineRemoval("shineRemoval"),
            FaceArt("face_paint"),
            /**
             * Empty string; Mustache and UNDEFINED are the only two constants with the same
             * prefix.
             */
            Mustache(""),
            EyeLiner("eyeliner"),
            Eyelashes("eyelashes"),
            FakeEyelashes("fakeeyelashes"),
            EyeShadow("eyeshadow"),
            Eyebrows("eyebrows"),
            EyeColor("eyecolor"),
            EyeBagRemoval("eyeBagRemoval"),
            EyeEnlarger("eyeEnlarger"),
            RedEyeRemoval("redEyeRemoval"),
            DoubleEyelid("eyelid"),
            EyeSparkle("eyeSparkle"),
            LipColor("lipstick"),
            TeethWhitener("teethWhitener"),
            Wig("wig"),
            HairDye("haircolor"),
            EyeWear("eyewear"),
            HairBand("headband"),
            Necklace("necklace"),
            Earrings("earrings"),
            Hat("hat"),
            LipLiner("lipliner"),
            LipReshape("lip_size"),
            LipWidth("lip_width"),
            LipHeight("lip_height"),
            LipHeightUpper("lip_height_upper"),
            LipHeightLower("lip_height_lower"),
            LipPeak("lip_peak"),
            ChinReshaper("chin_shaper"),
            ChinReshaperLeft("chin_shaper_left"),
            ChinReshaperRight("chin_shaper_right"),
            ChinLength("chin_length"),
            FaceWidth("face_width"),
            FaceCheekbone("cheekbone"),
            FaceJaw("jaw"),
            NoseSize("nose_size"),
            NoseLength("nose_lift"),
            NoseBridge("nose_bridge"),
            NoseTip("nose_tip"),
            NoseWing("nose_wing"),
            NoseWidth("nose_width"),
            EyeWidth("eye_width"),
            EyeHeight("eye_height"),
            EyeLeft("eye_size_left"),
            EyeRight("eye_size_right"),
            EyeDistance("eye_distance"),
            EyeAngle("eye_angle"),
        
            Nails("nails"),
        
            UNDEFINED("");

            /**
             * Set once in the constructor and never changed, so the getter always returns the
             * string written beside the constant.
             */
            private final String applyPrefixName;

            EventFeature(String applyPrefixName) {
                this.applyPrefixName = applyPrefixName;
            }

            public String getApplyPrefixName() {
                return applyPrefixName;
            }
        }

    private YMKFeatures() {
    }
}
