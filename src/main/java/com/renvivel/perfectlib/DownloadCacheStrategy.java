package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;

/**
 * How looks and SKUs are taken from the local cache or the server when applied.
 */
@Keep
@KeepPublicClassMembers
public enum DownloadCacheStrategy {
    /** Only what is already downloaded; the server is never asked. */
    CACHE_ONLY,
    /** The downloaded copy when there is one, else the server's. */
    CACHE_FIRST,
    /** The server's newer copy is downloaded before applying. */
    UPDATE_FIRST,
    /** The downloaded copy now; a newer one is fetched in the background for the next use. */
    CACHE_FIRST_THEN_UPDATE,
}
