package com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager;

import com.renvivel.common.java7.Objects;
import com.renvivel.common.network.Initializer;
import com.renvivel.common.network.NetworkTaskManager;
import com.renvivel.common.network.RequestTask;
import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.task.InitResponse;
import com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager.requests.Init;
import com.renvivel.perfectlib.ymk.kernelctrl.preference.PreferenceHelper;
import com.renvivel.thirdparty.com.google.common.util.concurrent.Futures;
import com.renvivel.thirdparty.com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.thirdparty.com.google.common.util.concurrent.MoreExecutors;

/**
 * Sends the SDK init request once, before any other request, and keeps its reply: the server
 * domains go to NetworkManager and the HE domain to the preferences. A failed init is forgotten,
 * so the next request tries again.
 */
public final class InitDomainHandler implements Initializer<InitResponse> {

    /** System property naming the init server, e.g. "http://host:port" (no trailing slash). */
    public static final String DOMAIN_PROPERTY = "com.renvivel.perfectlib.initDomain";

    /**
     * The kept init, or null before the first one and after a failed one.
     */
    ListenableFuture<InitResponse> initFuture;

    public static String getInitDomain() {
        // Read on every call, so the property can be set after this handler exists.
        return System.getProperty(DOMAIN_PROPERTY);
    }

    @Override
    public synchronized ListenableFuture<InitResponse> initialize(final NetworkTaskManager.InitRequestHandler handler) {
        // A pending or succeeded init is shared, so concurrent callers send only one request.
        if (initFuture != null) {
            return initFuture;
        }
        // This failure isn't kept, so a call after the property is set tries again.
        if (getInitDomain() == null) {
            return Futures.immediateFailedFuture(new IllegalStateException("No init server set (" + DOMAIN_PROPERTY + ")"));
        }
        // Read at each attempt. A change only applies while no init is kept.
        final boolean beta = PreferenceHelper.getInstance().isTestbed();
        final RequestTask<InitResponse> task = new RequestTask.Builder<>(Init.getRequestProvider(getInitDomain(), beta), Init.getResponseConverter()).build();
        final ListenableFuture<InitResponse> future = Futures.transform(handler.initFuture(task), response -> {
            // A null response or a null result fails the init with NullPointerException.
            final InitResponse initResponse = Objects.requireNonNull(Objects.requireNonNull(response).getResult(), "Empty init response");
            // A refused API key (any status but OK) fails the init, so no request reaches the
            // data server.
            if (initResponse.getStatus() != NetworkManager.ResponseStatus.OK) {
                throw new IllegalStateException("Init failed, status=" + initResponse.getStatus());
            }
            // Done before the returned future succeeds, so requests waiting on it use the new
            // domains.
            NetworkManager.updateUriDomain(initResponse);
            PreferenceHelper.getInstance().setHeServerDomain(initResponse.getHeServerDomain());
            return initResponse;
        }, MoreExecutors.directExecutor());
        // Stored before the listener is added. A future that is already done runs the listener at
        // once, and forget must then find it to clear it. Synchronized is reentrant, so that call
        // doesn't block.
        initFuture = future;
        future.addListener(() -> {
            try {
                // Throws for a failed or cancelled init. Both are forgotten.
                Futures.getDone(future);
            } catch (Throwable t) {
                Log.e("InitDomainHandler", "init failed", t);
                forget(future);
            }
        }, MoreExecutors.directExecutor());
        return future;
    }

    private synchronized void forget(final ListenableFuture<InitResponse> future) {
        // Clears only the same future, so a newer init started after this one stays kept.
        if (initFuture == future) {
            initFuture = null;
        }
    }
}
