package com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.task;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The reply of /service/sdk/v2/init: the data-server domains the SDK is to use.
 */
public final class InitResponse {

    private final String productionDomain;
    private final String testbedDomain;
    private final String heServerDomain;

    /**
     * Throws JSONException when content is not a JSON object; a missing domain reads as null.
     */
    public InitResponse(String content) throws IOException, JSONException {
        final JSONObject json = new JSONObject(content);
        productionDomain = json.optString("productionDomain", null);
        testbedDomain = json.optString("testbedDomain", null);
        heServerDomain = json.optString("heServerDomain", null);
    }

    public String getProductionDomain() {
        return productionDomain;
    }

    public String getTestbedDomain() {
        return testbedDomain;
    }

    public String getHeServerDomain() {
        return heServerDomain;
    }
}
