package com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.task;

import org.json.JSONException;

import java.io.IOException;

/**
 * Reply to the SDK init request: the status and the server domains the SDK talks to afterwards,
 * "productionDomain", "testbedDomain" and "heServerDomain" (each may be missing, then null).
 */
public final class InitResponse extends BaseResponse {
    private final String productionDomain;
    private final String testbedDomain;
    private final String heServerDomain;

    public InitResponse(final String content) throws IOException, JSONException {
        super(content);
        productionDomain = optString("productionDomain");
        testbedDomain = optString("testbedDomain");
        heServerDomain = optString("heServerDomain");
    }

    private String optString(final String key) {
        return mJsonObject.isNull(key) ? null : mJsonObject.optString(key, null);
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
