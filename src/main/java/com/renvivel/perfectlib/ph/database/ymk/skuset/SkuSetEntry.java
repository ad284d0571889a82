package com.renvivel.perfectlib.ph.database.ymk.skuset;

import android.text.TextUtils;

import com.renvivel.thirdparty.com.google.gson.Gson;

import java.util.Collections;
import java.util.List;

/**
 * One row of SkuSetSupportedPattern: a pattern the SKU set can be applied with and the colours it
 * takes, in order, from the palettes of the set.
 */
public final class SkuSetEntry
{
    private final String metadata;

    public SkuSetEntry(String metadata)
    {
        this.metadata = metadata;
    }

    /**
     * The parsed metadata, or null when there is none.
     */
    public Metadata getMetadata()
    {
        // Parsed again on every call, so each call returns a new object. Malformed JSON makes Gson
        // throw.
        return TextUtils.isEmpty(metadata) ? null : new Gson().fromJson(metadata, Metadata.class);
    }

    /**
     * Gson builds this through its no-argument constructor, so a key missing from the JSON keeps
     * its initial value; -1 then means absent.
     */
    public static final class Metadata
    {
        public List<SkuSetItemStyle> colorReferences = Collections.emptyList();
        float ombreRange = -1;
        float ombreLineOffset = -1;

        public float getOmbreRange()
        {
            return ombreRange;
        }

        public float getOmbreLineOffset()
        {
            return ombreLineOffset;
        }
    }

    /**
     * One colour of the set: a colour of a palette with the intensities it is applied with.
     */
    public static final class SkuSetItemStyle
    {
        public String paletteGuid;
        int paletteColorIndex;
        int intensity = -1;
        int shineIntensity = -1;

        public String getPaletteGuid()
        {
            return paletteGuid;
        }

        public int getPaletteColorIndex()
        {
            return paletteColorIndex;
        }

        public int getIntensity()
        {
            return intensity;
        }

        public int getShineIntensity()
        {
            return shineIntensity;
        }
    }
}
