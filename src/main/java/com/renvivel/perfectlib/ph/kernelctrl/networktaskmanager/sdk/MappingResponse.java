package com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.sdk;

import com.renvivel.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

/**
 * The product mapping of one feature type (/service/sdk/getProductMapping): which of the app's
 * product and shade ids each SKU and SKU item stands for.
 */
@Gsonlizable
public class MappingResponse {
    /**
     * Stays [] when absent. The class is not final because MappingTableResponse reads the same
     * JSON through it.
     */
    List<Sku> skus = Collections.emptyList();

    public List<Sku> getSkus() {
        return skus;
    }

    @Gsonlizable
    public static final class Sku {
        public String skuGUID;
        public String productId;
        /**
         * Stays [] when the SKU lists no items.
         */
        public List<SkuItem> items = Collections.emptyList();
    }

    @Gsonlizable
    public static final class SkuItem {
        public String skuItemGUID;
        public String shadetId;
    }
}
