package com.renvivel.common.network;

import com.renvivel.thirdparty.com.google.common.util.concurrent.ListenableFuture;

/**
 * Brings the network layer up before its first request; the handler runs the init request
 * itself.
 */
public interface Initializer<T> {
    /**
     * The future completes once the layer is up; T is whatever that step yields.
     */
    ListenableFuture<T> initialize(NetworkTaskManager.InitRequestHandler handler);
}
