package com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.task;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The reply of /service/sdk/v2/init: its status, the data-server domains the SDK is to use and
 * the functionalities the API key is licensed for, e.g.
 * {"status":"OK","productionDomain":"http://...","testbedDomain":"http://...",
 * "heServerDomain":"http://...","functionalities":["MAKEUP","HAIR_COLOR"]}.
 */
public final class InitResponse extends BaseResponse {

    private final String productionDomain;
    private final String testbedDomain;
    private final String heServerDomain;
    private final List<String> functionalities;

    /**
     * Throws JSONException when content is not a JSON object or has no status; a missing domain
     * reads as null, missing functionalities as none.
     */
    public InitResponse(String content) throws IOException, JSONException {
        // The superclass parses content and reads the status. A body that isn't a JSON object
        // throws here.
        super(content);
        productionDomain = mJsonObject.optString("productionDomain", null);
        testbedDomain = mJsonObject.optString("testbedDomain", null);
        heServerDomain = mJsonObject.optString("heServerDomain", null);
        // A missing or non-array "functionalities" leaves the list empty instead of throwing.
        final JSONArray names = mJsonObject.optJSONArray("functionalities");
        final List<String> list = new ArrayList<>();
        for (int i = 0; names != null && i < names.length(); ++i) {
            list.add(names.getString(i));
        }
        // Unmodifiable, so callers can't change the licensed set after parsing.
        functionalities = Collections.unmodifiableList(list);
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

    /**
     * The names of the licensed functionalities.
     */
    public List<String> getFunctionalities() {
        return functionalities;
    }
}
