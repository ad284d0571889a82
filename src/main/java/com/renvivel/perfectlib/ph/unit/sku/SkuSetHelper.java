package com.renvivel.perfectlib.ph.unit.sku;

import android.text.TextUtils;

import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.perfectlib.ph.database.ymk.sku.ProductRecord;
import com.renvivel.perfectlib.ph.database.ymk.skuset.SkuSetDao;
import com.renvivel.perfectlib.ph.database.ymk.skuset.SkuSetRecord;

import java.util.Collections;
import java.util.List;

/**
 * SKU sets as products.
 */
public final class SkuSetHelper
{
    /**
     * False for an empty guid and for "N/A" (EffectId's mark for no guid).
     */
    public static boolean isSkuSet(String skuSetGuid)
    {
        return !TextUtils.isEmpty(skuSetGuid) && !"N/A".equals(skuSetGuid);
    }

    /**
     * The stored set as a product of its category, or ProductRecord.DEFAULT.
     */
    public static ProductRecord getSkuSetProduct(String skuSetGuid)
    {
        final List<SkuSetRecord> sets = SkuSetDao.queryRecords(YMKDatabase.getReadableDatabase(), Collections.singletonList(skuSetGuid));
        if (sets.isEmpty())
        {
            return ProductRecord.DEFAULT;
        }
        final SkuSetRecord set = sets.get(0);
        return new ProductRecord(set.getGuid(), set.getInfo().name, set.getInfo().name, set.getVendor(), set.getCategory(), "",
                                 set.getLastModified(), "", "");
    }

    private SkuSetHelper()
    {
    }
}
