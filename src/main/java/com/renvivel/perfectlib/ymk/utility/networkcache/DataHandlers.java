/*
 * Supplies the cache handlers used by request builders: bypass hands back the network response
 * unchanged, and BasicDataHandler routes every updateCache call through a helper that converts and
 * stores the response.
 */
package com.renvivel.perfectlib.ymk.utility.networkcache;

import com.renvivel.common.utility.CacheStrategies;
import com.renvivel.common.utility.Log;

public final class DataHandlers {

    public static <T> CacheStrategies.CacheHandler<T, T> bypass() {
        return identityCacheHandler;
    }

    /**
     * One raw-typed instance serves every type argument of bypass, which returns it through an
     * unchecked conversion; this works because the handler returns its input as is.
     */
    private static final CacheStrategies.CacheHandler identityCacheHandler = new CacheStrategies.CacheHandler() {
        @Override
        public Object updateCache(Object networkResponse) {
            return networkResponse;
        }
    };

    public static final class CacheMissingException extends RuntimeException {

    }

    public static abstract class GSONCacheDataHandler<Result, NetworkResponse>
            extends BasicDataHandler<Result, NetworkResponse, CacheProviders$BaseGSONCacheHelper<Result, NetworkResponse>> {
        /**
         * Kept here as well because the base class's copy is private, so subclasses can reach the
         * Gson helper through this field.
         */
        protected final CacheProviders$BaseGSONCacheHelper<Result, NetworkResponse> helper;

        protected GSONCacheDataHandler(CacheProviders$BaseGSONCacheHelper<Result, NetworkResponse> helper) {
            super(helper);
            this.helper = helper;
        }

    }

    public static abstract class BasicDataHandler<Result, NetworkResponse, HELPER extends CacheProviders$Helper<Result, NetworkResponse>>
            extends CacheStrategies.DataHandler<Result, NetworkResponse> {
        private final HELPER helper;

        protected BasicDataHandler(HELPER helper) {
            this.helper = helper;
        }

        /**
         * Final so every subclass logs the input and then delegates to the helper.
         */
        @Override
        public final Result updateCache(NetworkResponse input) {
            Log.d("DataHandlers", "[" + getClass().getName() + "]updateCache:" + input);
            return helper.updateFromNetwork(input);
        }
    }
}
