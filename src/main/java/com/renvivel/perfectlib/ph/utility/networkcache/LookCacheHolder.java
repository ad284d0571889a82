package com.renvivel.perfectlib.ph.utility.networkcache;

import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.look.LookListResponse;

/**
 * Keeps, in memory, the last look list the server sent in full.
 */
public enum LookCacheHolder {
    /**
     * The enum constant gives one cache per class loader, shared by all callers.
     */
    INSTANCE;

    public final LookListCache cache = new LookListCache();

    public static final class LookListCache {
        /**
         * volatile, so a list put on one thread is seen by readers on other threads without
         * locking.
         */
        private volatile LookListResponse lookList;

        /**
         * The last full list, or null when none was fetched since the last eviction.
         */
        public LookListResponse getLookList() {
            return lookList;
        }

        /**
         * Package-private, so only this package fills the cache. evictAll is open to all.
         */
        void put(LookListResponse response) {
            lookList = response;
        }

        public void evictAll() {
            lookList = null;
        }
    }
}
