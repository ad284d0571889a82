/*
 * Base for cache helpers that persist a result as a JSON string: update serializes the result with
 * Gson and writes it to the string preference provider, while each subclass supplies
 * updateFromNetwork to turn a network response into a result.
 */
package com.renvivel.perfectlib.ymk.utility.networkcache;

import com.renvivel.common.cache.CacheProviders$StringPreferenceCacheProvider;
import com.renvivel.thirdparty.com.google.gson.Gson;
import com.renvivel.thirdparty.com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public abstract class CacheProviders$BaseGSONCacheHelper<Result, NetworkResponse>
        implements CacheProviders$Helper<Result, NetworkResponse> {

    private final Gson gson;
    protected final CacheProviders$StringPreferenceCacheProvider provider;
    private final Type type;

    protected CacheProviders$BaseGSONCacheHelper(Gson gson, TypeToken<NetworkResponse> typeToken,
            CacheProviders$StringPreferenceCacheProvider provider) {
        this.gson = gson;
        this.provider = provider;
        // Keeps the full generic response type, which erasure would otherwise drop.
        type = typeToken.getType();
    }

    public CacheProviders$StringPreferenceCacheProvider getProvider() {
        return provider;
    }

    public void update(Result result) {
        provider.update(gson.toJson(result));
    }
}
