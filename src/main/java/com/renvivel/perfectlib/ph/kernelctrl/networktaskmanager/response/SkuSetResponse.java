package com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.response;

import com.renvivel.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

/**
 * The server's answer about SKU sets (/service/V2/getGenericStoreItemByGuid): per set its GUID,
 * category, vendor, last change, name and the SKUs (with the item) it holds.
 */
@Gsonlizable
public final class SkuSetResponse {
    List<Result> results = Collections.emptyList();

    public List<Result> getResults() {
        return results;
    }

    @Gsonlizable
    public static final class Result {
        String guid;
        String category = "";
        String vendor = "";
        long lastModified;
        String name = "";
        List<RelatedSku> relatedSkus = Collections.emptyList();

        public String getGuid() {
            return guid;
        }

        public String getCategory() {
            return category;
        }

        public String getVendor() {
            return vendor;
        }

        public long getLastModified() {
            return lastModified;
        }

        public String getName() {
            return name;
        }

        public List<RelatedSku> getRelatedSkus() {
            return relatedSkus;
        }
    }

    @Gsonlizable
    public static final class RelatedSku {
        public String skuGuid;
        public String skuItemGuid = "";
    }
}
