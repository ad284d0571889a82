package com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.nailLook;

import com.renvivel.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

/**
 * The server's nail look list (/service/sdk/getLookList for type NailLook), shaped as the make-up
 * look list: each look's guid and last change, and the digest of the list.
 */
@Gsonlizable
public final class NailLookResult {
    /**
     * Null when the answer carries no digest.
     */
    String messageDigest;
    /**
     * Stays [] when the answer leaves items out.
     */
    List<NailLookItem> items = Collections.emptyList();

    public String getDigest() {
        return messageDigest;
    }

    public List<NailLookItem> getItems() {
        return items;
    }

    @Gsonlizable
    public static final class NailLookItem {
        /**
         * The same shape as LookListResponse.LookItem.
         */
        public String guid;
        /** Milliseconds since the epoch. */
        public long lastModified;
    }
}
