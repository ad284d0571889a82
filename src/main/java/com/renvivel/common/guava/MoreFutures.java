/*
 * Wraps Guava's Futures.addCallback so that the call returns the same future for chaining, and so
 * that callbacks implementing ExtendedFutureCallback also get onFinish. The wrapper forwards the
 * outcome on the given executor, then finish checks the callback's type.
 */
package com.renvivel.common.guava;

import com.renvivel.thirdparty.com.google.common.util.concurrent.FutureCallback;
import com.renvivel.thirdparty.com.google.common.util.concurrent.Futures;
import com.renvivel.thirdparty.com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.thirdparty.com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;

public final class MoreFutures {

    /**
     * Runs the callback on the thread that completes the future.
     */
    public static <V> ListenableFuture<V> addCallback(ListenableFuture<V> future, FutureCallback<? super V> callback) {
        // With directExecutor the callback runs on the thread that completes the future, or at
        // once on the caller when the future is already done.
        return addCallback(future, callback, MoreExecutors.directExecutor());
    }

    /**
     * Futures.addCallback that hands the same future back, so it can be chained; an
     * ExtendedFutureCallback also gets onFinish after its onSuccess or onFailure.
     */
    public static <V> ListenableFuture<V> addCallback(ListenableFuture<V> future, final FutureCallback<? super V> callback, Executor executor) {
        Futures.addCallback(future, new FutureCallback<V>() {
            @Override
            public void onSuccess(V result) {
                // The finally makes onFinish run even when onSuccess throws; that exception still
                // propagates afterwards.
                try {
                    callback.onSuccess(result);
                } finally {
                    finish(callback);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                try {
                    callback.onFailure(t);
                } finally {
                    finish(callback);
                }
            }
        }, executor);
        // The input future itself is returned, not a new one, so cancelling the result cancels the
        // original.
        return future;
    }

    private static void finish(FutureCallback<?> callback) {
        if (callback instanceof ExtendedFutureCallback) {
            ((ExtendedFutureCallback<?>) callback).onFinish();
        }
    }

    private MoreFutures() {
    }
}
