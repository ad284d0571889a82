/*
 * Contract for turning a network response into a cached result.
 */
package com.renvivel.perfectlib.ymk.utility.networkcache;

public interface CacheProviders$Helper<Result, NetworkResponse> {
    Result updateFromNetwork(NetworkResponse input);
}
