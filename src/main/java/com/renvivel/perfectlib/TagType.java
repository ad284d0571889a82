/*
 * Lists the tag categories, each tied to a feature name, an optional item subtype key and a
 * free-tag flag. Each constant decides through isDisabled whether it is switched off, by checking
 * which functionalities are enabled in PerfectLib.enabledFunctionalities.
 */
package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.perfectlib.ymk.model.ItemSubType;
import com.renvivel.perfectlib.ymk.model.SkuBeautyMode.FeatureType;

@Keep
@KeepPublicClassMembers
public enum TagType {
    /**
     * LOOK is the only non-free tag and has no feature name; it stays enabled while either makeup
     * or hair color is enabled.
     */
    LOOK("look", "", false) {
        @Override
        boolean isDisabled() {
            return !PerfectLib.enabledFunctionalities.contains(Functionality.MAKEUP) && !PerfectLib.enabledFunctionalities.contains(Functionality.HAIR_COLOR);
        }
    },
    BLUSH(FeatureType.BLUSH.toString(), "", true) {
        @Override
        boolean isDisabled() {
            return !PerfectLib.enabledFunctionalities.contains(Functionality.MAKEUP);
        }
    },
    EYELINER(FeatureType.EYE_LINE.toString(), "", true) {
        @Override
        boolean isDisabled() {
            return !PerfectLib.enabledFunctionalities.contains(Functionality.MAKEUP);
        }
    },
    EYESHADOW(FeatureType.EYE_SHADOW.toString(), "", true) {
        @Override
        boolean isDisabled() {
            return !PerfectLib.enabledFunctionalities.contains(Functionality.MAKEUP);
        }
    },
    EYEBROW(FeatureType.EYE_BROW.toString(), "", true) {
        @Override
        boolean isDisabled() {
            return !PerfectLib.enabledFunctionalities.contains(Functionality.MAKEUP);
        }
    },
    /**
     * HIGHLIGHTER, CONTOUR and HIGHLIGHTER_AND_CONTOUR share one feature name and differ only in
     * the subtype key, so code that tells them apart must check subType as well as featureName.
     */
    HIGHLIGHTER(FeatureType.FACE_CONTOUR_PATTERN.toString(), ItemSubType.HIGHLIGHT.getKey(), true) {
        @Override
        boolean isDisabled() {
            return !PerfectLib.enabledFunctionalities.contains(Functionality.MAKEUP);
        }
    },
    CONTOUR(FeatureType.FACE_CONTOUR_PATTERN.toString(), ItemSubType.CONTOUR.getKey(), true) {
        @Override
        boolean isDisabled() {
            return !PerfectLib.enabledFunctionalities.contains(Functionality.MAKEUP);
        }
    },
    HIGHLIGHTER_AND_CONTOUR(FeatureType.FACE_CONTOUR_PATTERN.toString(), ItemSubType.HIGHLIGHT_CONTOUR.getKey(), true) {
        @Override
        boolean isDisabled() {
            return !PerfectLib.enabledFunctionalities.contains(Functionality.MAKEUP);
        }
    },
    FOUNDATION(FeatureType.SKIN_TONE.toString(), "", true) {
        @Override
        boolean isDisabled() {
            return !PerfectLib.enabledFunctionalities.contains(Functionality.MAKEUP);
        }
    },
    LIPSTICK(FeatureType.LIPSTICK.toString(), "", true) {
        @Override
        boolean isDisabled() {
            return !PerfectLib.enabledFunctionalities.contains(Functionality.MAKEUP);
        }
    },
    MASCARA(FeatureType.EYE_LASH.toString(), "", true) {
        @Override
        boolean isDisabled() {
            return !PerfectLib.enabledFunctionalities.contains(Functionality.MAKEUP);
        }
    },
    /**
     * HAIR_DYE is the only constant that depends on hair color alone; makeup being enabled does
     * not keep it enabled.
     */
    HAIR_DYE(FeatureType.HAIR_DYE.toString(), "", true) {
        @Override
        boolean isDisabled() {
            return !PerfectLib.enabledFunctionalities.contains(Functionality.HAIR_COLOR);
        }
    };

    final String featureName;
    final String subType;
    final boolean freeTag;

    TagType(String featureName, String subType, boolean freeTag) {
        this.featureName = featureName;
        this.subType = subType;
        this.freeTag = freeTag;
    }

    /**
     * Abstract, so each new constant must supply its own rule for which enabled functionalities
     * keep it active.
     */
    abstract boolean isDisabled();

}
