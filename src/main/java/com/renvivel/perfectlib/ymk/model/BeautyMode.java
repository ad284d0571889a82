/*
 * Lists each beauty feature and ties it to three values: the makeup region it belongs to, the SKU
 * feature type used to match product data, and the event feature it reports under. Many constants
 * carry FeatureType.UNDEFINED, which valueOfSkuFeatureType skips, so only constants with another
 * feature type can be found from a string. Declaration order matters because the lookup returns
 * the first match.
 */
package com.renvivel.perfectlib.ymk.model;

import com.renvivel.annotation.proguard.KeepPublicClassMemberNames;

@KeepPublicClassMemberNames
public enum BeautyMode {

    /**
     * Face-region features. In this block only BLUSH, SKIN_TONER and FACE_CONTOUR have a SKU
     * feature type; the rest carry UNDEFINED and cannot be found by valueOfSkuFeatureType.
     */
    BLUSH(MakeupMode.FACE, SkuBeautyMode.FeatureType.BLUSH, YMKFeatures.EventFeature.Blush),
    SKIN_TONER(MakeupMode.FACE, SkuBeautyMode.FeatureType.SKIN_TONE, YMKFeatures.EventFeature.Foundation),
    SHINE_REMOVAL(MakeupMode.FACE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.ShineRemoval),
    SKIN_SMOOTHER(MakeupMode.FACE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.SkinSmoothener),
    BLEMISH_REMOVAL(MakeupMode.FACE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.BlemishRemoval),
    CONTOUR_NOSE(MakeupMode.FACE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.NoseEnhance),

    @Deprecated CONTOUR_FACE(MakeupMode.FACE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.FaceContour),

    /**
     * ItemSubType uses FACE_CONTOUR as the primary type of HIGHLIGHT, CONTOUR and
     * HIGHLIGHT_CONTOUR, which split this one mode by query key and event feature.
     */
    FACE_CONTOUR(MakeupMode.FACE, SkuBeautyMode.FeatureType.FACE_CONTOUR_PATTERN, YMKFeatures.EventFeature.HighlightContour),
    FACE_ART(MakeupMode.FACE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.FaceArt),
    MUSTACHE(MakeupMode.FACE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.Mustache),

    /**
     * Eye-region features. EYE_LASHES is the primary type of the EYELASHES and MASCARA subtypes in
     * ItemSubType.
     */
    EYE_LINES(MakeupMode.EYE, SkuBeautyMode.FeatureType.EYE_LINE, YMKFeatures.EventFeature.EyeLiner),
    EYE_LASHES(MakeupMode.EYE, SkuBeautyMode.FeatureType.EYE_LASH, YMKFeatures.EventFeature.Eyelashes),
    EYE_SHADOW(MakeupMode.EYE, SkuBeautyMode.FeatureType.EYE_SHADOW, YMKFeatures.EventFeature.EyeShadow),
    EYE_BAG_REMOVAL(MakeupMode.EYE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.EyeBagRemoval),
    RED_EYE_REMOVAL(MakeupMode.EYE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.RedEyeRemoval),
    EYE_BROW(MakeupMode.EYE, SkuBeautyMode.FeatureType.EYE_BROW, YMKFeatures.EventFeature.Eyebrows),
    EYE_CONTACT(MakeupMode.EYE, SkuBeautyMode.FeatureType.EYE_CONTACT, YMKFeatures.EventFeature.EyeColor),
    DOUBLE_EYELID(MakeupMode.EYE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.DoubleEyelid),
    EYE_SPARKLE(MakeupMode.EYE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.EyeSparkle),

    /**
     * Mouth-region features. LIP_STICK and LIP_LINER are the two here with SKU feature types.
     */
    LIP_STICK(MakeupMode.MOUTH, SkuBeautyMode.FeatureType.LIPSTICK, YMKFeatures.EventFeature.LipColor),
    TEETH_WHITENER(MakeupMode.MOUTH, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.TeethWhitener),
    LIP_LINER(MakeupMode.MOUTH, SkuBeautyMode.FeatureType.LIP_LINER, YMKFeatures.EventFeature.LipLiner),

    /**
     * Reshape features come as a base constant plus LEFT and RIGHT variants, each with its own
     * event feature. All are in the FACE region with an UNDEFINED feature type.
     */
    FACE_RESHAPE(MakeupMode.FACE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.FaceReshaper),
    FACE_RESHAPE_LEFT(MakeupMode.FACE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.FaceReshaperLeft),
    FACE_RESHAPE_RIGHT(MakeupMode.FACE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.FaceReshaperRight),

    CHIN_RESHAPE(MakeupMode.FACE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.ChinReshaper),
    CHIN_RESHAPE_LEFT(MakeupMode.FACE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.ChinReshaperLeft),
    CHIN_RESHAPE_RIGHT(MakeupMode.FACE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.ChinReshaperRight),

    CHIN_LENGTH(MakeupMode.FACE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.ChinLength),

    FACE_WIDTH(MakeupMode.FACE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.FaceWidth),
    FACE_CHEEKBONE(MakeupMode.FACE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.FaceCheekbone),
    FACE_JAW(MakeupMode.FACE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.FaceJaw),

    NOSE_SIZE(MakeupMode.FACE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.NoseSize),
    NOSE_LENGTH(MakeupMode.FACE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.NoseLength),
    NOSE_BRIDGE(MakeupMode.FACE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.NoseBridge),
    NOSE_TIP(MakeupMode.FACE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.NoseTip),
    NOSE_WING(MakeupMode.FACE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.NoseWing),
    NOSE_WIDTH(MakeupMode.FACE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.NoseWidth),

    EYE_SIZE(MakeupMode.EYE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.EyeEnlarger),
    EYE_SIZE_LEFT(MakeupMode.EYE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.EyeLeft),
    EYE_SIZE_RIGHT(MakeupMode.EYE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.EyeRight),
    EYE_WIDTH(MakeupMode.EYE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.EyeWidth),
    EYE_HEIGHT(MakeupMode.EYE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.EyeHeight),
    EYE_DISTANCE(MakeupMode.EYE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.EyeDistance),
    EYE_SLANT(MakeupMode.EYE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.EyeEnlarger),

    LIP_SIZE(MakeupMode.MOUTH, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.LipReshape),
    LIP_WIDTH(MakeupMode.MOUTH, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.LipWidth),
    LIP_HEIGHT(MakeupMode.MOUTH, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.LipHeight),
    LIP_HEIGHT_UPPER(MakeupMode.MOUTH, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.LipHeightUpper),
    LIP_HEIGHT_LOWER(MakeupMode.MOUTH, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.LipHeightLower),
    LIP_PEAK(MakeupMode.MOUTH, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.LipPeak),

    /**
     * WIG and HAIR_DYE form the WIG region. WIG is also one of the two modes, with FACE_ART, whose
     * asset thumbnail paths ThumbnailPathHelper.addPostfixIfNeeded may change.
     */
    WIG(MakeupMode.WIG, SkuBeautyMode.FeatureType.WIG, YMKFeatures.EventFeature.Wig),
    HAIR_DYE(MakeupMode.WIG, SkuBeautyMode.FeatureType.HAIR_DYE, YMKFeatures.EventFeature.HairDye),

    /**
     * The ACCESSORY region. These five and the two eyewear variants below are the seven constants
     * for which isAccessory returns true.
     */
    EYE_WEAR(MakeupMode.ACCESSORY, SkuBeautyMode.FeatureType.EYE_WEAR, YMKFeatures.EventFeature.EyeWear),
    HAIR_BAND(MakeupMode.ACCESSORY, SkuBeautyMode.FeatureType.HAIR_BAND, YMKFeatures.EventFeature.HairBand),
    NECKLACE(MakeupMode.ACCESSORY, SkuBeautyMode.FeatureType.NECKLACE, YMKFeatures.EventFeature.Necklace),
    EARRINGS(MakeupMode.ACCESSORY, SkuBeautyMode.FeatureType.EARRINGS, YMKFeatures.EventFeature.Earrings),
    HAT(MakeupMode.ACCESSORY, SkuBeautyMode.FeatureType.HAT, YMKFeatures.EventFeature.Hat),

    /**
     * Both share FeatureType.EYE_WEAR and EventFeature.EyeWear with EYE_WEAR. Because EYE_WEAR is
     * declared first, valueOfSkuFeatureType never returns these two.
     */
    CUBE_EYEWEAR(MakeupMode.ACCESSORY, SkuBeautyMode.FeatureType.EYE_WEAR, YMKFeatures.EventFeature.EyeWear),
    REAL_3D_EYEWEAR(MakeupMode.ACCESSORY, SkuBeautyMode.FeatureType.EYE_WEAR, YMKFeatures.EventFeature.EyeWear),

    // for layer 2
    FACE_ART_LAYER_2(MakeupMode.FACE, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.FaceArt),

    /**
     * Carries UNDEFINED for all three values, so it has no region and isAccessory is false.
     */
    COLOR_EFFECT(MakeupMode.UNDEFINED, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.UNDEFINED),

    /**
     * Has a SKU feature type but no region, so valueOfSkuFeatureType can return a mode whose
     * getMakeupMode() is UNDEFINED.
     */
    NAIL(MakeupMode.UNDEFINED, SkuBeautyMode.FeatureType.NAIL, YMKFeatures.EventFeature.UNDEFINED),

    /**
     * Fallback returned by valueOfSkuFeatureType when nothing matches, and the primary type of
     * ItemSubType.NONE.
     */
    UNDEFINED(MakeupMode.UNDEFINED, SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.UNDEFINED)
    ;

    private final MakeupMode makeupMode;

    public YMKFeatures.EventFeature getEventFeature() {
        return eventFeature;
    }

    /**
     * Not unique across constants: CUBE_EYEWEAR and REAL_3D_EYEWEAR share EyeWear with EYE_WEAR,
     * and FACE_ART_LAYER_2 shares FaceArt, so an event feature cannot be mapped back to a single
     * mode.
     */
    private final YMKFeatures.EventFeature eventFeature;
    private final SkuBeautyMode.FeatureType featureType;

    BeautyMode(MakeupMode makeupMode, SkuBeautyMode.FeatureType skuFeatureType, YMKFeatures.EventFeature eventFeature) {
        this.makeupMode = makeupMode;
        this.featureType = skuFeatureType;
        this.eventFeature = eventFeature;
    }

    public MakeupMode getMakeupMode() {
        return makeupMode;
    }

    public SkuBeautyMode.FeatureType getFeatureType() {
        return featureType;
    }

    public boolean isAccessory() {
        return getMakeupMode() == MakeupMode.ACCESSORY;
    }

    /**
     * Scans in declaration order and returns the first constant whose feature type is not
     * UNDEFINED and whose toString() equals the argument, ignoring case. A null or unmatched
     * string yields UNDEFINED. Skipping UNDEFINED feature types keeps the many unmapped constants
     * from matching.
     */
    public static BeautyMode valueOfSkuFeatureType(String skuFeatureType) {
        for (BeautyMode mode : BeautyMode.values()) {
            if (mode.featureType != SkuBeautyMode.FeatureType.UNDEFINED && mode.featureType.toString().equalsIgnoreCase(skuFeatureType)) {
                return mode;
            }
        }
        return UNDEFINED;
    }
}
