package com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.sdk;

import com.renvivel.common.gson.Gsonlizable;

import java.util.List;

/**
 * A preloaded mapping file (MAPPING/&lt;feature type&gt;.json): the server's mapping answer, read
 * as a table.
 */
@Gsonlizable
public final class MappingTableResponse extends MappingResponse {
    /**
     * The same list as getSkus, since the preloaded file has the server answer's shape.
     */
    public List<Sku> getTable() {
        return getSkus();
    }
}
