/*
 * Wraps a ListenableFuture so that Guava's catching, transform, transformAsync and callback steps
 * can be chained as methods. Each step applies the static Futures call to the wrapped future and
 * wraps the result again. Overloads without an executor use the direct executor, so the function
 * runs on the thread that completes the input, or on the caller if the input is already done.
 */
package com.renvivel.common.guava;

import com.renvivel.common.java7.Objects;
import com.renvivel.thirdparty.com.google.common.base.Function;
import com.renvivel.thirdparty.com.google.common.util.concurrent.AsyncFunction;
import com.renvivel.thirdparty.com.google.common.util.concurrent.ForwardingListenableFuture;
import com.renvivel.thirdparty.com.google.common.util.concurrent.FutureCallback;
import com.renvivel.thirdparty.com.google.common.util.concurrent.Futures;
import com.renvivel.thirdparty.com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.thirdparty.com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;

public final class FluentFuture<V> extends ForwardingListenableFuture.SimpleForwardingListenableFuture<V> {

    private FluentFuture(ListenableFuture<V> delegate) {
        super(delegate);
    }

    public static <V> FluentFuture<V> from(ListenableFuture<V> delegate) {
        // A FluentFuture argument is returned as is, so repeated calls do not stack wrappers.
        return (delegate instanceof FluentFuture) ? (FluentFuture<V>) delegate : new FluentFuture<V>(delegate);
    }

    public <X extends Throwable> FluentFuture<V> catching(Class<X> exceptionType, Function<? super X, ? extends V> fallback) {
        return catching(exceptionType, fallback, MoreExecutors.directExecutor());
    }

    public <X extends Throwable> FluentFuture<V> catching(Class<X> exceptionType, Function<? super X, ? extends V> fallback, Executor executor) {
        // Only failures whose exception is an instance of exceptionType are replaced by the
        // fallback's value; successes and other failures pass through.
        return from(Futures.catching(delegate(), exceptionType, fallback, executor));
    }

    public <O> FluentFuture<O> transform(Function<? super V, ? extends O> function) {
        return transform(function, MoreExecutors.directExecutor());
    }

    public <O> FluentFuture<O> transform(Function<? super V, ? extends O> function, Executor executor) {
        return from(Futures.transform(delegate(), function, executor));
    }

    public <O> FluentFuture<O> transformAsync(AsyncFunction<? super V, ? extends O> function) {
        return transformAsync(function, MoreExecutors.directExecutor());
    }

    public <O> FluentFuture<O> transformAsync(AsyncFunction<? super V, ? extends O> function, Executor executor) {
        return from(Futures.transformAsync(delegate(), function, executor));
    }

    public FluentFuture<V> addCallback(FutureCallback<? super V> callback, Executor executor) {
        // Whatever future MoreFutures.addCallback returns becomes the next link of the chain.
        return from(MoreFutures.addCallback(delegate(), callback, executor));
    }

    /**
     * Applies a reusable series of steps inline. transformer must not be null, and its result is
     * returned without further wrapping.
     */
    public <R> FluentFuture<R> compose(Function<FluentFuture<V>, FluentFuture<R>> transformer) {
        Objects.requireNonNull(transformer, "transformer can't be null");
        return transformer.apply(this);
    }
}
