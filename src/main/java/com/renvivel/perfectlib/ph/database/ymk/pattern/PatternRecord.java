/*
 * Holds one pattern–palette pairing as read from or written to PatternPaletteInfo and turns its
 * stored text into usable values. The comma lists of colour indexes and intensities are kept as
 * text and parsed again on every getter call by getColorIndices. The settings JSON is parsed with
 * Gson into Settings on every getSettings call, falling back to the shared DEFAULT.
 */
package com.renvivel.perfectlib.ph.database.ymk.pattern;

import android.text.TextUtils;

import com.renvivel.thirdparty.com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of PatternPaletteInfo: a palette a pattern can be applied with, which of the palette's
 * colours it takes ("0, 2"), their intensities ("60, 40") and the pair's settings.
 */
public final class PatternRecord
{
    /**
     * One shared fallback instance, returned whenever no settings are stored; every field holds
     * its unset value.
     */
    public static final Settings DEFAULT = new Settings();
    /**
     * One Gson instance is reused for every parse; Gson instances can be shared across threads.
     */
    private static final Gson GSON = new Gson();

    private final String patternGuid;
    private final String paletteGuid;
    private final String colorIndexText;
    private final String colorIntensityText;
    private final String radius;
    private final String settings;

    public PatternRecord(String patternGuid, String paletteGuid, String colorIndexText, String colorIntensityText,
                         String radius, String settings)
    {
        this.patternGuid = patternGuid;
        this.paletteGuid = paletteGuid;
        this.colorIndexText = colorIndexText;
        this.colorIntensityText = colorIntensityText;
        this.radius = radius;
        this.settings = settings;
    }

    /**
     * "0, 2" gives [0, 2]; empty text gives [].
     */
    public static List<Integer> getColorIndices(String indexText)
    {
        final List<Integer> result = new ArrayList<>();
        if (TextUtils.isEmpty(indexText))
        {
            return result;
        }
        // Entries are trimmed and blank ones skipped, so "0, ,2" gives [0, 2]. A non-numeric entry
        // such as "a" makes parseInt throw NumberFormatException.
        for (String index : indexText.split(","))
        {
            if (!index.trim().isEmpty())
            {
                result.add(Integer.parseInt(index.trim()));
            }
        }
        return result;
    }

    public String getPatternGuid()
    {
        return patternGuid;
    }

    public String getPaletteGuid()
    {
        return paletteGuid;
    }

    public String getColorIndexText()
    {
        return colorIndexText;
    }

    public String getColorIntensityText()
    {
        return colorIntensityText;
    }

    public List<Integer> getColorIndexes()
    {
        return getColorIndices(colorIndexText);
    }

    public List<Integer> getColorIntensities()
    {
        // Intensities use the same comma parser as indexes, so "60, 40" gives [60, 40].
        return getColorIndices(colorIntensityText);
    }

    public String getRadius()
    {
        return radius;
    }

    public String getSettingsJson()
    {
        return settings;
    }

    public Settings getSettings()
    {
        // Null or empty text skips parsing, and text Gson reads as null also falls back to
        // DEFAULT. A key missing from the JSON leaves that field at its initial value, since Gson
        // builds Settings through its no-argument constructor. Malformed JSON throws
        // JsonSyntaxException.
        final Settings parsed = TextUtils.isEmpty(settings) ? null : GSON.fromJson(settings, Settings.class);
        return parsed != null ? parsed : DEFAULT;
    }

    /**
     * Per pattern-palette settings; -1000 (brow definition: -1) means unset.
     */
    public static final class Settings
    {
        /**
         * These field names are the JSON keys Gson matches, so renaming one stops stored settings
         * from reaching it.
         */
        int browPositionX = -1000;
        int browPositionY = -1000;
        int browThickness = -1000;
        int browCurvature = -1000;
        int browDefinition = -1;
        int browHeadLocation = -1000;
        int browTailLocation = -1000;
        float ombreRange = -1;
        float ombreLineOffset = -1;
        int coloringSection = -1;
        int lipLinerThickness = -1;
        int lipLinerSmoothness = -1;
        int shineIntensity = -1;

        public int getBrowPositionX()
        {
            return browPositionX;
        }

        public int getBrowPositionY()
        {
            return browPositionY;
        }

        public int getBrowThickness()
        {
            return browThickness;
        }

        public int getBrowCurvature()
        {
            return browCurvature;
        }

        public int getBrowDefinition()
        {
            return browDefinition;
        }

        public int getBrowHeadLocation()
        {
            return browHeadLocation;
        }

        public int getBrowTailLocation()
        {
            return browTailLocation;
        }

        public float getOmbreRange()
        {
            return ombreRange;
        }

        public float getOmbreLineOffset()
        {
            return ombreLineOffset;
        }

        public int getColoringSection()
        {
            return coloringSection;
        }

        public int getLipLinerThickness()
        {
            return lipLinerThickness;
        }

        public int getLipLinerSmoothness()
        {
            return lipLinerSmoothness;
        }

        public int getShineIntensity()
        {
            return shineIntensity;
        }
    }
}
