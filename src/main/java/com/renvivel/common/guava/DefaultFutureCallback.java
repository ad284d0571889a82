/*
 * Callback that ignores success and finish and only logs a failure, with its throwable, at error
 * level.
 */
package com.renvivel.common.guava;

import com.renvivel.common.utility.Log;

public class DefaultFutureCallback<V> implements ExtendedFutureCallback<V> {

    @Override
    public void onSuccess(V v) {
    }

    @Override
    public void onFailure(Throwable tr) {
        Log.e("DefaultFutureCallback", "onFailure", tr);

    }

    @Override
    public void onFinish() {
    }
}
