package com.renvivel.perfectlib.ph.database.ymk.palette;

import android.text.TextUtils;

import com.renvivel.thirdparty.com.google.gson.Gson;

/**
 * One colour of a palette (a row of ColorInfo): the ARGB colour as hex text, its intensity and,
 * as JSON, the rest of its template attributes.
 */
public final class PaletteColorRecord
{
    private final String paletteGuid;
    private final String color;
    private final String intensity;
    private final String info;

    public PaletteColorRecord(String paletteGuid, String color, String intensity, String info)
    {
        this.paletteGuid = paletteGuid;
        this.color = color;
        this.intensity = intensity;
        this.info = info;
    }

    public String getPaletteGuid()
    {
        return paletteGuid;
    }

    public String getColor()
    {
        return color;
    }

    public String getIntensity()
    {
        return intensity;
    }

    public String getInfoJson()
    {
        return info;
    }

    public Info getInfo()
    {
        // A missing or empty info, or JSON text that Gson parses to null, falls back to defaults,
        // so callers never receive null. The JSON is parsed again on every call.
        final Info parsed = TextUtils.isEmpty(info) ? null : new Gson().fromJson(info, Info.class);
        return parsed != null ? parsed : new Info();
    }

    /**
     * The texture of the colour (e.g. a blush texture), or "".
     */
    public String getTextureId()
    {
        // Parses the whole info to read one field.
        return getInfo().texture;
    }

    /**
     * The colour's other attributes; -1 means unset.
     */
    public static final class Info
    {
        /**
         * Gson maps JSON keys to these field names, so renaming a field stops its key from being
         * read. Keys absent from the JSON keep the defaults set here.
         */
        String texture = "";
        int shimmer_density = -1;
        int glow_intensity = -1;
        int shine_intensity = -1;
        int shimmer_intensity = -1;
        int coverage_intensity = -1;
        int skin_smooth_intensity = -1;
        String shimmer_color = "";

        public int getShimmerDensity()
        {
            return shimmer_density;
        }

        public int getGlowIntensity()
        {
            return glow_intensity;
        }

        public int getShineIntensity()
        {
            return shine_intensity;
        }

        public int getShimmerIntensity()
        {
            return shimmer_intensity;
        }

        public int getCoverageIntensity()
        {
            return coverage_intensity;
        }

        public int getSkinSmoothIntensity()
        {
            return skin_smooth_intensity;
        }

        /**
         * The shimmer colour as ARGB, from its hex text as the template gives colours.
         */
        public int getShimmerColor()
        {
            // Parsed as a long so 8-digit ARGB values above 7FFFFFFF fit. The int cast then keeps
            // the bits, so "FFFF0000" gives -65536. Text that isn't hex throws
            // NumberFormatException.
            return shimmer_color == null || shimmer_color.isEmpty() ? -1 : (int) Long.parseLong(shimmer_color, 16);
        }
    }
}
