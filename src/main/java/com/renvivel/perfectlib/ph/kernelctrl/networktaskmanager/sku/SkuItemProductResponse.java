package com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.sku;

import com.renvivel.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

/**
 * The answer of /service/V2/getProductGUIDBySkuGUID: the product (SKU) each asked SKU item
 * belongs to; an unknown item comes back with an empty product GUID.
 */
@Gsonlizable
public final class SkuItemProductResponse {
    /**
     * Stays [] when the answer leaves items out.
     */
    List<Item> items = Collections.emptyList();

    public List<Item> getItems() {
        return items;
    }

    @Gsonlizable
    public static final class Item {
        String skuGuid;
        /**
         * Empty text, not null, for an unknown item, so callers test for emptiness.
         */
        String productGuid;

        public String getSkuGuid() {
            return skuGuid;
        }

        public String getProductGuid() {
            return productGuid;
        }

        @Override
        public String toString() {
            // Both GUIDs, for logs.
            return "Item [skuGuid=" + skuGuid + ", productGuid=" + productGuid + "]";
        }
    }
}
