package com.renvivel.perfectlib.ph.template;

import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.perfectlib.ymk.model.SkuBeautyMode;

import java.util.EnumSet;
import java.util.Set;

/**
 * How a make-up kind lays out a SKU: which of the item and sub-item is the pattern and which the
 * palette.
 * <ul>
 * <li>pattern first: the item is a pattern, the sub-item a palette (accessories, wig);</li>
 * <li>palette only: the item is a palette and no pattern is chosen (foundation, hair dye);</li>
 * <li>SKU pattern: the product itself is the pattern, its items are palettes (eyeliner,
 * eyelashes); their SKU metadata defines the pattern (legacy layout);</li>
 * <li>otherwise the item is a palette and the sub-item a pattern.</li>
 * </ul>
 */
public final class BeautyModeChecker
{
    /**
     * Only PATTERN_FIRST swaps the guids in getPaletteGuid and getPatternGuid. Palette-only,
     * SKU-pattern and unlisted modes all get the default order.
     */
    private static final Set<BeautyMode> PATTERN_FIRST = EnumSet.of(BeautyMode.EYE_WEAR, BeautyMode.HAIR_BAND, BeautyMode.NECKLACE,
            BeautyMode.EARRINGS, BeautyMode.HAT, BeautyMode.CUBE_EYEWEAR, BeautyMode.REAL_3D_EYEWEAR, BeautyMode.WIG);
    private static final Set<BeautyMode> PALETTE_ONLY = EnumSet.of(BeautyMode.SKIN_TONER, BeautyMode.HAIR_DYE);
    private static final Set<BeautyMode> SKU_PATTERN = EnumSet.of(BeautyMode.EYE_LINES, BeautyMode.EYE_LASHES);

    /**
     * The feature type of a SKU type text, UNDEFINED when unknown.
     */
    public static SkuBeautyMode.FeatureType toFeatureType(String skuType)
    {
        return toBeautyMode(skuType).getFeatureType();
    }

    public static BeautyMode toBeautyMode(String skuType)
    {
        return BeautyMode.valueOfSkuFeatureType(skuType);
    }

    public static boolean isPatternFirst(BeautyMode beautyMode)
    {
        return PATTERN_FIRST.contains(beautyMode);
    }

    public static boolean isPaletteOnly(BeautyMode beautyMode)
    {
        return PALETTE_ONLY.contains(beautyMode);
    }

    public static boolean isSkuPatternMode(BeautyMode beautyMode)
    {
        return SKU_PATTERN.contains(beautyMode);
    }

    public static boolean isLegacy(BeautyMode beautyMode)
    {
        // The same set as isSkuPatternMode, so changing one changes both.
        return isSkuPatternMode(beautyMode);
    }

    public static String getPaletteGuid(String skuType, String skuItemGuid, String subItemGuid)
    {
        // For pattern-first modes the sub-item is the palette (EYE_WEAR: subItemGuid); for all
        // other modes it is skuItemGuid.
        return isPatternFirst(toBeautyMode(skuType)) ? subItemGuid : skuItemGuid;
    }

    public static String getPatternGuid(String skuType, String skuItemGuid, String subItemGuid)
    {
        return isPatternFirst(toBeautyMode(skuType)) ? skuItemGuid : subItemGuid;
    }

    private BeautyModeChecker()
    {
    }
}
