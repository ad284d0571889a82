package com.renvivel.perfectlib.ph.database.ymk.skuset;

/**
 * One row of SkuSetItem: a shade (item) of a product that belongs to a SKU set.
 */
public final class SkuSetItemRecord
{
    private final String skuSetGuid;
    private final String skuGuid;
    private final String skuItemGuid;
    private final String metadata;

    /**
     * @param metadata the item's style in the set as JSON (SkuSetItemDao.SkuSetItemStyle)
     */
    public SkuSetItemRecord(String skuSetGuid, String skuGuid, String skuItemGuid, String metadata)
    {
        this.skuSetGuid = skuSetGuid;
        this.skuGuid = skuGuid;
        this.skuItemGuid = skuItemGuid;
        this.metadata = metadata;
    }

    public String getSkuSetGuid()
    {
        return skuSetGuid;
    }

    /**
     * The product (Sku row) of the item.
     */
    public String getSkuGuid()
    {
        return skuGuid;
    }

    public String getSkuItemGuid()
    {
        return skuItemGuid;
    }

    /**
     * Raw JSON, possibly empty. SkuSetItemDao.queryItemsWithStyle parses it.
     */
    public String getMetadata()
    {
        return metadata;
    }
}
