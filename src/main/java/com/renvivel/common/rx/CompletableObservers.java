package com.renvivel.common.rx;

import com.renvivel.common.utility.Log;
import com.renvivel.thirdparty.io.reactivex.CompletableObserver;
import com.renvivel.thirdparty.io.reactivex.disposables.Disposable;

public final class CompletableObservers {

    /**
     * One shared, stateless instance. onSubscribe drops the Disposable, so work subscribed with it
     * can't be cancelled through it.
     */
    private static final CompletableObserver NOP = new CompletableObserver() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onComplete() {
        }

        /**
         * An error is only logged, so it does not reach RxJavaPlugins as undeliverable.
         */
        @Override
        public void onError(Throwable e) {
            Log.w("CompletableObservers", "[nop] onError", e);
        }
    };

    /**
     * An observer for fire-and-forget completables.
     */
    public static CompletableObserver nop() {
        // Returns the same instance on every call.
        return NOP;
    }

    private CompletableObservers() {
    }
}
