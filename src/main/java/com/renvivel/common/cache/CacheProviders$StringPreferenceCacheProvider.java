/*
 * Lazily builds a PreferencesCache through the subclass's createPreferencesCache on the first get
 * or update, then reuses it. Both calls read and write one string through that same cache.
 */
package com.renvivel.common.cache;

import androidx.annotation.NonNull;

public abstract class CacheProviders$StringPreferenceCacheProvider {

    private PreferencesCache cache;

    @NonNull
    public String get() {
        return getPreferencesCache().getCache();
    }

    private PreferencesCache getPreferencesCache() {
        if (cache == null) {
            cache = createPreferencesCache();
        }
        return cache;
    }

    public void update(@NonNull String info) {
        getPreferencesCache().saveCache(info);
    }

    @NonNull
    protected abstract PreferencesCache createPreferencesCache();
}
