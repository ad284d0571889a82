package com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.skincare;

import com.renvivel.common.gson.Gsonlizable;
import com.renvivel.thirdparty.com.google.gson.JsonElement;

import java.util.Collections;
import java.util.List;

/**
 * The skin-care products asked by id (/service/V2/getSkincareProduct).
 */
@Gsonlizable
public final class ProductIdsResponse {
    /**
     * Stays [] when the answer leaves productIds out.
     */
    public List<SkinCareProductInfo> productIds = Collections.emptyList();

    @Gsonlizable
    public static final class SkinCareProductInfo {
        public String productId;
        /** Milliseconds since the epoch. */
        public long lastModified;
        /** The product's details (name, brand, image URL, ...), kept as the server sent them. */
        public JsonElement payload;
        /**
         * An explicit null in the answer leaves this null, hence the getter's fallback.
         */
        List<String> productLink = Collections.emptyList();
        /**
         * Null when the answer has no thumbnail.
         */
        String thumbnail;

        /**
         * The ids of the products this one links to.
         */
        public List<String> getProductLinkList() {
            // Never null: [] when the links are absent or null.
            return productLink != null ? productLink : Collections.<String>emptyList();
        }

        public String getThumbnailUrl() {
            return thumbnail;
        }
    }
}
