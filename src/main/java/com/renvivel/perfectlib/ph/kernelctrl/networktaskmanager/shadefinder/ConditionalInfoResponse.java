package com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.shadefinder;

import com.renvivel.common.gson.Gsonlizable;
import com.renvivel.thirdparty.com.google.gson.JsonElement;

import java.util.Collections;
import java.util.List;

/**
 * The shade finder's tone mapping of products asked by GUID (/service/V2/get-conditional-info):
 * each product's shades (SKU GUID and colour), kept as the server sent them.
 */
@Gsonlizable
public final class ConditionalInfoResponse {
    /**
     * Stays [] when the answer leaves results out.
     */
    public List<Result> results = Collections.emptyList();

    @Gsonlizable
    public static final class Result {
        public String guid;
        /**
         * Raw JSON for the caller to read; null when absent.
         */
        public JsonElement info;
    }
}
