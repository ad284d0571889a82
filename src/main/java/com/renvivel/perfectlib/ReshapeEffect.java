package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.utility.ValueChecker;
import com.renvivel.perfectlib.ymk.model.BeautyMode;

/**
 * The reshape effects.
 */
@Keep
@KeepPublicClassMembers
public enum ReshapeEffect
{
    /**
     * Define consistent interfaces to the outline of the face.
     */
    FACE_SHAPE_OVERALL(BeautyMode.FACE_RESHAPE),

    /**
     * Define consistent interfaces to the left outline of the face
     */
    FACE_SHAPE_LEFT(BeautyMode.FACE_RESHAPE_LEFT),

    /**
     * Define consistent interfaces to the right outline of the face
     */
    FACE_SHAPE_RIGHT(BeautyMode.FACE_RESHAPE_RIGHT),

    /**
     * Define consistent interfaces to the face width
     */
    FACE_WIDTH(BeautyMode.FACE_WIDTH),

    /**
     * Define consistent interfaces to the jaw
     */
    JAW(BeautyMode.FACE_JAW),

    /**
     * Define consistent interfaces to the cheekbone
     */
    CHEEKBONE(BeautyMode.FACE_CHEEKBONE),

    /**
     * Define consistent interfaces to chin length
     */
    CHIN_LENGTH(BeautyMode.CHIN_LENGTH),

    /**
     * Define consistent interfaces to the outline of the chin
     */
    CHIN_SHAPE_OVERALL(BeautyMode.CHIN_RESHAPE),

    /**
     * Define consistent interfaces to the left outline of the chin
     */
    CHIN_SHAPE_LEFT(BeautyMode.CHIN_RESHAPE_LEFT),

    /**
     * Define consistent interfaces to the right outline of the chin
     */
    CHIN_SHAPE_RIGHT(BeautyMode.CHIN_RESHAPE_RIGHT),

    /**
     * Define consistent interfaces to the nose size
     */
    NOSE_SIZE(BeautyMode.NOSE_SIZE),

    /**
     * Define consistent interfaces to the nose length
     */
    NOSE_LIFT(BeautyMode.NOSE_LENGTH),

    /**
     * Define consistent interfaces to the nose bridge
     */
    NOSE_BRIDGE(BeautyMode.NOSE_BRIDGE),

    /**
     * Define consistent interfaces to the nose tip
     */
    NOSE_TIP(BeautyMode.NOSE_TIP),

    /**
     * Define consistent interfaces to the nose wing
     */
    NOSE_WING(BeautyMode.NOSE_WING),

    /**
     * Define consistent interfaces to the nose width
     */
    NOSE_WIDTH(BeautyMode.NOSE_WIDTH),

    /**
     * Define consistent interfaces to the lip size
     */
    LIP_SIZE(BeautyMode.LIP_SIZE),

    /**
     * Define consistent interfaces to the lip width
     */
    LIP_WIDTH(BeautyMode.LIP_WIDTH),

    /**
     * Define consistent interfaces to the lip height
     */
    LIP_HEIGHT_OVERALL(BeautyMode.LIP_HEIGHT),

    /**
     * Define consistent interfaces to the upper lip height
     */
    LIP_HEIGHT_UPPER(BeautyMode.LIP_HEIGHT_UPPER),

    /**
     * Define consistent interfaces to the lower lip height
     */
    LIP_HEIGHT_LOWER(BeautyMode.LIP_HEIGHT_LOWER),

    /**
     * Define consistent interfaces to the lip peak
     */
    LIP_PEAK(BeautyMode.LIP_PEAK),

    /**
     * Define consistent interfaces to the eye size
     */
    EYE_SIZE_OVERALL(BeautyMode.EYE_SIZE),

    /**
     * Define consistent interfaces to the left eye size
     */
    EYE_SIZE_LEFT(BeautyMode.EYE_SIZE_LEFT),

    /**
     * Define consistent interfaces to the right eye size
     */
    EYE_SIZE_RIGHT(BeautyMode.EYE_SIZE_RIGHT),

    /**
     * Define consistent interfaces to the eye width
     */
    EYE_WIDTH(BeautyMode.EYE_WIDTH),

    /**
     * Define consistent interfaces to the eye height
     */
    EYE_HEIGHT(BeautyMode.EYE_HEIGHT),

    /**
     * Define consistent interfaces to the eye distance
     */
    EYE_DISTANCE(BeautyMode.EYE_DISTANCE),

    /**
     * Define consistent interfaces to the eye angle
     */
    EYE_ANGLE(BeautyMode.EYE_SLANT);

    /**
     * Each public effect is tied to one internal BeautyMode. Some names differ, for example
     * NOSE_LIFT maps to NOSE_LENGTH and EYE_ANGLE maps to EYE_SLANT.
     */
    final BeautyMode beautyMode;

    ReshapeEffect(BeautyMode beautyMode)
    {
        this.beautyMode = beautyMode;
    }

    /**
     * Jaw and cheekbone use the general intensity check, while all other effects use the
     * shape-intensity check, so the accepted range depends on the effect. argName is passed
     * through into the checker's error.
     */
    int checkAndGetValidIntensity(int intensity, String argName)
    {
        // The comparison is on beautyMode, not on the enum constant, so any future constant mapped
        // to FACE_JAW or FACE_CHEEKBONE gets the same rule.
        if (beautyMode == BeautyMode.FACE_CHEEKBONE || beautyMode == BeautyMode.FACE_JAW)
        {
            return ValueChecker.checkIntensity(intensity, argName);
        }
        else
        {
            return ValueChecker.checkShapeIntensity(intensity, argName);
        }
    }

    /**
     * This is the lenient form: any intensity that fails validation becomes 0 instead of
     * propagating the exception.
     */
    int getValidIntensity(int intensity)
    {
        try
        {
            return checkAndGetValidIntensity(intensity, "intensity");
        }
        catch (Throwable ignore)
        {
            // Every Throwable is caught here, not only range errors, so an invalid value is never
            // thrown from this method and always reads as 0.
            return 0;
        }
    }
}
