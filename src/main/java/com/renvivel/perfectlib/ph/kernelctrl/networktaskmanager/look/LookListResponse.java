package com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.look;

import com.renvivel.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

/**
 * The server's look list (/service/sdk/getLookList): each look's guid and last change, and the
 * digest of the whole list that the next request sends back to get 304 when nothing changed.
 */
@Gsonlizable
public final class LookListResponse {
    /**
     * Null when the answer carries no digest.
     */
    String messageDigest;
    /**
     * Stays [] when the answer leaves items out.
     */
    List<LookItem> items = Collections.emptyList();

    public String getMessageDigest() {
        return messageDigest;
    }

    public List<LookItem> getItems() {
        return items;
    }

    @Gsonlizable
    public static final class LookItem {
        /**
         * The field names are read as the answer's keys.
         */
        public String guid;
        /** Milliseconds since the epoch. */
        public long lastModified;
    }
}
