package com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.response;

import com.renvivel.common.gson.Gsonlizable;
import com.renvivel.thirdparty.com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

/**
 * The server's answer about SKU sets (/service/V2/getGenericStoreItemByGuid): per set its GUID,
 * category, vendor, last change, name, the SKUs (with the item) it holds and the patterns it is
 * applied with (each with its metadata as SkuSetEntry.Metadata reads it).
 */
@Gsonlizable
public final class SkuSetResponse {
    /**
     * Stays [] when the answer leaves results out.
     */
    List<Result> results = Collections.emptyList();

    public List<Result> getResults() {
        return results;
    }

    @Gsonlizable
    public static final class Result {
        /**
         * No default, so this is null when absent, unlike the other texts, which default to "".
         */
        String guid;
        String category = "";
        String vendor = "";
        /**
         * 0 when the answer leaves it out.
         */
        long lastModified;
        String name = "";
        List<RelatedSku> relatedSkus = Collections.emptyList();
        List<SupportedPattern> supportedPatterns = Collections.emptyList();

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

        public List<SupportedPattern> getSupportedPatterns() {
            return supportedPatterns;
        }
    }

    @Gsonlizable
    public static final class RelatedSku {
        /**
         * skuGuid is null when absent, while skuItemGuid defaults to "".
         */
        public String skuGuid;
        public String skuItemGuid = "";
    }

    @Gsonlizable
    public static final class SupportedPattern {
        public String patternGuid = "";
        /**
         * Raw JSON, null when absent; SkuSetEntry.Metadata reads it.
         */
        public JsonObject metadata;
    }
}
