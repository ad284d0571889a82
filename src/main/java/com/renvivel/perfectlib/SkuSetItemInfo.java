/*
 * Resolves one entry of a SKU set into a product, its chosen SKU item, and the style values the
 * set stores for it. The style's color order index is turned into a concrete color index through
 * the SKU item's own color index list.
 */
package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.java7.Objects;
import com.renvivel.perfectlib.ph.database.ymk.skuset.SkuSetItemDao.SkuSetItemStyle;

import java.util.List;

@Keep
@KeepPublicClassMembers
public final class SkuSetItemInfo {
    private final ProductInfo productInfo;
    private final SkuInfo skuInfo;
    private final int colorIndex;
    private final int shineLevel;
    private final int finishLevel;

    /**
     * Product and SKU item must be non-null; a null throws a NullPointerException at construction
     * rather than later.
     */
    SkuSetItemInfo(ProductInfo productInfo, SkuInfo skuInfo, SkuSetItemStyle skuSetItemStyle) {
        this.productInfo = Objects.requireNonNull(productInfo);
        this.skuInfo = Objects.requireNonNull(skuInfo);

        List<Integer> colorIndexs = SkuInfo.getColorIndices(skuInfo);
        final int colorOrderIndex = skuSetItemStyle.getColorOrderIndex();
        // The order index selects a position in the SKU item's color list; for example, with
        // indices [3, 5, 7] an order index of 1 yields 5, while -1 or 3 falls back to 0.
        if (colorOrderIndex >= 0 && colorOrderIndex < colorIndexs.size()) {
            this.colorIndex = colorIndexs.get(colorOrderIndex);
        } else {
            this.colorIndex = 0;
        }

        this.shineLevel = skuSetItemStyle.getShineLevel();
        this.finishLevel = skuSetItemStyle.getFinishLevel();
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public SkuInfo getSkuInfo() {
        return skuInfo;
    }
}
