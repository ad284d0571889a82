/*
 * Holds one palette's stored attributes as an immutable value that PaletteDao.get fills and
 * PaletteDao.update writes; the type goes to the Ext1 column and the colour count is stored as
 * text.
 */
package com.renvivel.perfectlib.ph.database.ymk.palette;

/**
 * One row of PaletteInfo.
 */
public final class PaletteRecord
{
    private final String guid;
    private final String type;
    private final String name;
    private final String thumbnail;
    private final String source;
    /**
     * PaletteDao.getByIds matches this value to find the palettes installed for given SKUs.
     */
    private final String skuGuid;
    /**
     * Written as text to ColorCount; nothing in PaletteDao compares it with the palette's
     * ColorInfo rows.
     */
    private final int colorCount;

    /**
     * @param type the category, e.g. "lipstick"
     * @param name the localized names as a JSON object
     */
    public PaletteRecord(String guid, String type, String name, String thumbnail, String source, String skuGuid, int colorCount)
    {
        this.guid = guid;
        this.type = type;
        this.name = name;
        this.thumbnail = thumbnail;
        this.source = source;
        this.skuGuid = skuGuid;
        this.colorCount = colorCount;
    }

    public String getGuid()
    {
        return guid;
    }

    public String getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public String getThumbnail()
    {
        return thumbnail;
    }

    public String getSource()
    {
        return source;
    }

    public String getSkuGuid()
    {
        return skuGuid;
    }

    public int getColorCount()
    {
        return colorCount;
    }
}
