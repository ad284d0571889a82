package com.renvivel.perfectlib.ph.database.ymk.sku;

/**
 * One row of SkuItem: a shade of a product.
 */
public final class SkuItemRecord
{
    private final String guid;
    private final String productGuid;
    private final String maskPath3d;
    private final String name;
    private final String thumbnail;

    /**
     * Package-private, so records are built only inside this package; the fields are stored
     * exactly as passed, with no null or empty checks.
     */
    SkuItemRecord(String guid, String productGuid, String maskPath3d, String name, String thumbnail)
    {
        this.name = name;
        this.thumbnail = thumbnail;
        this.guid = guid;
        this.productGuid = productGuid;
        this.maskPath3d = maskPath3d;
    }

    public String getGuid()
    {
        return guid;
    }

    public String getProductGuid()
    {
        return productGuid;
    }

    /**
     * The 3D eyewear mask of the item (extraData's "maskPath3d"), or "".
     */
    public String getMaskPath3d()
    {
        return maskPath3d;
    }

    public String getName()
    {
        return name;
    }

    public String getThumbnail()
    {
        return thumbnail;
    }
}
