package com.renvivel.common.guava;

import com.renvivel.thirdparty.com.google.common.util.concurrent.FutureCallback;

/**
 * A FutureCallback told also when the future is finished, after onSuccess or onFailure.
 */
public interface ExtendedFutureCallback<V> extends FutureCallback<V> {
    /**
     * Called even if onSuccess or onFailure threw, but only when added through
     * MoreFutures.addCallback.
     */
    void onFinish();
}
