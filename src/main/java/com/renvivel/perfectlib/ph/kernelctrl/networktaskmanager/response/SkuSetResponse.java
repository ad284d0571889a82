package com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.response;

import com.renvivel.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

/**
 * The server's answer about SKU sets: per set its GUID and the SKUs it holds.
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
        List<RelatedSku> relatedSkus = Collections.emptyList();

        public String getGuid() {
            return guid;
        }

        public List<RelatedSku> getRelatedSkus() {
            return relatedSkus;
        }
    }

    @Gsonlizable
    public static final class RelatedSku {
        public String skuGuid;
    }
}
