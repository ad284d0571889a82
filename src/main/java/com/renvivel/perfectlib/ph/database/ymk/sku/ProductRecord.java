/*
 * Immutable value of one Sku row. SkuData.toProductRecord creates it, and SkuDao.insert unpacks it
 * column by column.
 */
package com.renvivel.perfectlib.ph.database.ymk.sku;

/**
 * One row of Sku: a product.
 */
public final class ProductRecord
{
    /**
     * Every text field is "" and lastModified is -1.
     */
    public static final ProductRecord DEFAULT = new ProductRecord("", "", "", "", "", "", -1, "", "");

    private final String guid;
    private final String name;
    private final String longName;
    private final String vendor;
    private final String type;
    private final String subType;
    /**
     * When built from SkuData, this is 0 if the metadata has no lastModified.
     */
    private final long lastModified;
    private final String roomInfo;
    private final String extraInfo;

    /**
     * Values are taken as given, with no null checks. SkuData.toProductRecord passes extraInfo as
     * "" when the SKU has no extras.
     */
    public ProductRecord(String guid, String name, String longName, String vendor, String type, String subType,
                  long lastModified, String roomInfo, String extraInfo)
    {
        this.guid = guid;
        this.name = name;
        this.longName = longName;
        this.vendor = vendor;
        this.type = type;
        this.subType = subType;
        this.lastModified = lastModified;
        this.roomInfo = roomInfo;
        this.extraInfo = extraInfo;
    }

    public String getGuid()
    {
        return guid;
    }

    public String getName()
    {
        return name;
    }

    public String getLongName()
    {
        return longName;
    }

    public String getVendor()
    {
        return vendor;
    }

    /**
     * The feature type, e.g. "lipstick".
     */
    public String getType()
    {
        return type;
    }

    public String getSubType()
    {
        return subType;
    }

    public long getLastModified()
    {
        return lastModified;
    }

    /**
     * The room images as JSON (SkuData.SkuRoomPayload).
     */
    public String getRoomInfo()
    {
        return roomInfo;
    }

    /**
     * SkuData.SkuExtras as JSON, or "".
     */
    public String getExtraInfo()
    {
        return extraInfo;
    }

    @Override
    public String toString()
    {
        // Only GUID, type, subtype and lastModified are printed; names, vendor and the JSON fields
        // are left out.
        return "ProductRecord [guid=" + guid + ", type=" + type + ", subType=" + subType + ", lastModified=" + lastModified + "]";
    }
}
