/*
 * Maps each public effect constant to an internal BeautyMode and ItemSubType pair plus an
 * EventFeature, and resolves a mode and sub-type pair back to a constant. Constants built with two
 * arguments take their event feature from the mode. Constants that share a mode, such as the three
 * face-contour ones, are told apart by sub-type and carry their own event feature. fromModeAndType
 * handles a few mode aliases first and otherwise scans the constants in declaration order for an
 * exact pair.
 */
package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.perfectlib.ymk.model.ItemSubType;
import com.renvivel.perfectlib.ymk.model.YMKFeatures.EventFeature;

/** Enum of supported perfect effects. */
@Keep
@KeepPublicClassMembers
public enum PerfectEffect
{

    /**
     * Each (mode, sub-type) pair listed here is unique, so the general lookup in fromModeAndType
     * matches at most one constant for a given pair.
     */
    EYESHADOW(BeautyMode.EYE_SHADOW, ItemSubType.NONE),
    EYELASHES(BeautyMode.EYE_LASHES, ItemSubType.EYELASHES),
    MASCARA(BeautyMode.EYE_LASHES, ItemSubType.MASCARA),
    EYELINER(BeautyMode.EYE_LINES, ItemSubType.NONE),
    BLUSH(BeautyMode.BLUSH, ItemSubType.NONE),
    FOUNDATION(BeautyMode.SKIN_TONER, ItemSubType.NONE),
    LIPSTICK(BeautyMode.LIP_STICK, ItemSubType.NONE),
    HAIR_COLOR(BeautyMode.HAIR_DYE, ItemSubType.NONE),
    EYE_COLOR(BeautyMode.EYE_CONTACT, ItemSubType.NONE),
    EYEBROW(BeautyMode.EYE_BROW, ItemSubType.NONE),
    FACE_ART(BeautyMode.FACE_ART, ItemSubType.NONE),
    EYEWEAR(BeautyMode.CUBE_EYEWEAR, ItemSubType.EYEWEAR_CUBE),
    EYEWEAR_3D(BeautyMode.REAL_3D_EYEWEAR, ItemSubType.EYEWEAR_3D),
    EARRINGS(BeautyMode.EARRINGS, ItemSubType.NONE),
    HEADBAND(BeautyMode.HAIR_BAND, ItemSubType.NONE),
    HIGHLIGHTER(BeautyMode.FACE_CONTOUR, ItemSubType.HIGHLIGHT, EventFeature.FaceHighlight),
    CONTOUR(BeautyMode.FACE_CONTOUR, ItemSubType.CONTOUR, EventFeature.FaceContourPattern),
    HIGHLIGHTER_AND_CONTOUR(BeautyMode.FACE_CONTOUR, ItemSubType.HIGHLIGHT_CONTOUR, EventFeature.HighlightContour),
    LIP_LINER(BeautyMode.LIP_LINER, ItemSubType.NONE, EventFeature.LipLiner),
    FUN_STICKER(BeautyMode.UNDEFINED, ItemSubType.NONE, EventFeature.UNDEFINED),

    SKIN_SMOOTH(BeautyMode.SKIN_SMOOTHER, ItemSubType.NONE),
    NAIL(BeautyMode.NAIL, ItemSubType.NONE, EventFeature.UNDEFINED), //
    ;

    final BeautyMode beautyMode;

    final ItemSubType itemSubType;

    final EventFeature eventFeature;

    /**
     * Derives the event feature from the mode, so all constants built this way with the same mode
     * would get the same event feature; constants that need a different one use the three-argument
     * form.
     */
    private PerfectEffect(
            final BeautyMode beautyMode,
            final ItemSubType itemSubType)
    {
        this(beautyMode, itemSubType, beautyMode.getEventFeature());
    }

    private PerfectEffect(
            final BeautyMode beautyMode,
            final ItemSubType itemSubType,
            final EventFeature eventFeature)
    {
        this.beautyMode = beautyMode;
        this.itemSubType = itemSubType;
        this.eventFeature = eventFeature;
    }

    static PerfectEffect fromModeAndType(final BeautyMode mode, final ItemSubType itemSubType)
    {
        // Any sub-type other than EYELASHES, including NONE, resolves to MASCARA.
        if (mode == BeautyMode.EYE_LASHES)
        {
            return itemSubType == ItemSubType.EYELASHES ? EYELASHES : MASCARA;
        }

        if (mode == BeautyMode.FACE_ART_LAYER_2)
        {
            return FACE_ART;
        }

        // If neither eyewear constant has the given sub-type, control falls through to the general
        // scan, and no constant there has mode EYE_WEAR, so the call ends in the exception.
        if (mode == BeautyMode.EYE_WEAR)
        {
            for (PerfectEffect effect : values())
            {
                // Only the eyewear constants are considered, so a sub-type shared with another
                // constant cannot return that constant.
                if ((effect == EYEWEAR || effect == EYEWEAR_3D) && effect.itemSubType == itemSubType) { return effect; }
            }
        }

        // Example: FACE_CONTOUR with CONTOUR first meets HIGHLIGHTER, whose sub-type differs, so
        // it moves on and returns CONTOUR.
        for (PerfectEffect effect : values())
        {
            if (effect.beautyMode == mode && effect.itemSubType == itemSubType) { return effect; }
        }

        throw new IllegalArgumentException("Unsupported mode=" + mode + ", itemSubType=" + itemSubType);
    }
}
