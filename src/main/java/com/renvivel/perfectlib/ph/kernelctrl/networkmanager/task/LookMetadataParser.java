package com.renvivel.perfectlib.ph.kernelctrl.networkmanager.task;

import com.renvivel.common.utility.Unchecked;
import com.renvivel.perfectlib.ph.database.ymk.makeup.MakeupMetadata;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Reads look metadata as LOOK/metadata.json and /service/V2/getMakeupItemByGuids carry it:
 * {"results":[{...one MakeupMetadata...}, ...]}, in the listed order.
 */
public final class LookMetadataParser {

    private final List<MakeupMetadata> looks;

    /**
     * @throws RuntimeException when the text is not such JSON.
     */
    public LookMetadataParser(String json) {
        try {
            // Throws when "results" is missing or is not an array, or when an element is not an
            // object.
            final JSONArray results = new JSONObject(json).getJSONArray("results");
            final List<MakeupMetadata> list = new ArrayList<>(results.length());
            for (int i = 0; i < results.length(); ++i) {
                list.add(new MakeupMetadata(results.getJSONObject(i)));
            }
            looks = Collections.unmodifiableList(list);
        } catch (Throwable t) {
            throw Unchecked.of(t);
        }
    }

    public Collection<MakeupMetadata> getLooks() {
        return looks;
    }
}
