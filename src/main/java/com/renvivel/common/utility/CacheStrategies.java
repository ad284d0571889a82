package com.renvivel.common.utility;

import com.renvivel.thirdparty.io.reactivex.Single;
import com.renvivel.thirdparty.io.reactivex.functions.Function;

/**
 * How a network Single and a cache are combined.
 */
public final class CacheStrategies {

    /**
     * Gets a network result into the cache and gives what the cache then holds.
     */
    public interface CacheHandler<I, O> {
        /**
         * The returned value, not the input, becomes the value of the Single.
         */
        O updateCache(I input);
    }

    /**
     * A cache handler turning a network response N into the result R.
     */
    public static abstract class DataHandler<R, N> implements CacheHandler<N, R> {
    }

    public interface Strategy {
        <T> Single<T> create(CacheHandler<T, T> handler, Single<T> network);
    }

    /**
     * Always asks the network; each result passes through the handler.
     */
    public static final Strategy NETWORK_ONLY = new Strategy() {
        @Override
        public <T> Single<T> create(final CacheHandler<T, T> handler, Single<T> network) {
            // A network error skips the handler and passes through, so a failed request leaves the
            // cache untouched.
            return network.map(new Function<T, T>() {
                @Override
                public T apply(T response) {
                    // Returning null here fails the Single, because RxJava's map does not accept
                    // null.
                    return handler.updateCache(response);
                }
            });
        }
    };

    private CacheStrategies() {
    }
}
