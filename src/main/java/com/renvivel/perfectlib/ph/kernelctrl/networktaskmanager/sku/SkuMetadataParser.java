package com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.sku;

import com.renvivel.common.gson.Gsonlizable;
import com.renvivel.perfectlib.ph.database.ymk.sku.SkuData;
import com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager.GsonBaseResponse;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Reads SKU metadata as SKU/metadata.json and /service/sdk/getSkuByGuids carry it:
 * {"results":[{...one SkuData...}, ...]}, in the listed order.
 */
public final class SkuMetadataParser {

    private final List<SkuData> skus;

    /**
     * @throws RuntimeException when the text is not such JSON.
     */
    public SkuMetadataParser(String json) {
        // Gson gives null for empty text, which the check below turns into an error.
        final Results results = GsonBaseResponse.GSON.fromJson(json, Results.class);
        // A missing "results" is rejected too, rather than read as no SKUs;
        // IllegalArgumentException is the RuntimeException promised above.
        if (results == null || results.results == null) {
            throw new IllegalArgumentException("No SKU results in " + json);
        }
        // A read-only view of the parsed list, in the listed order.
        skus = Collections.unmodifiableList(results.results);
    }

    public Collection<SkuData> getSkus() {
        return skus;
    }

    @Gsonlizable
    static final class Results {
        List<SkuData> results;
    }
}
