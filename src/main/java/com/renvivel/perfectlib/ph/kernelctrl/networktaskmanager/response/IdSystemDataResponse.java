package com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.response;

import com.renvivel.common.gson.Gsonlizable;
import com.renvivel.perfectlib.ph.template.idc.IdcPatternInfo;

import java.util.Collections;
import java.util.List;

/**
 * The answer of /service/V2/getIDSystemData: the asked patterns that the server knows.
 */
@Gsonlizable
public final class IdSystemDataResponse {
    /**
     * Stays [] when the answer leaves patterns out.
     */
    List<IdcPatternInfo> patterns = Collections.emptyList();

    public List<IdcPatternInfo> getPatterns() {
        return patterns;
    }
}
