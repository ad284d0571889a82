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

    /** System property naming the init server, e.g. "http://127.0.0.1:8080" (no trailing slash). */
    public static final String DOMAIN_PROPERTY = "com.renvivel.perfectlib.initDomain";
    static final String DEFAULT_DOMAIN = "http://127.0.0.1:8080";

    private ListenableFuture<InitResponse> initFuture;

    public static String getInitDomain() {
        return System.getProperty(DOMAIN_PROPERTY, DEFAULT_DOMAIN);
    }

    @Override
    public synchronized ListenableFuture<InitResponse> initialize(final NetworkTaskManager.InitRequestHandler handler) {
        if (initFuture != null) {
            return initFuture;
        }
        final boolean beta = PreferenceHelper.getInstance().isTestbed();
        final RequestTask<InitResponse> task = new RequestTask.Builder<>(Init.getRequestProvider(getInitDomain(), beta), Init.getResponseConverter()).build();
        final ListenableFuture<InitResponse> future = Futures.transform(handler.initFuture(task), response -> {
            final InitResponse initResponse = Objects.requireNonNull(Objects.requireNonNull(response).getResult(), "Empty init response");
            NetworkManager.updateUriDomain(initResponse);
            PreferenceHelper.getInstance().setHeServerDomain(initResponse.getHeServerDomain());
            return initResponse;
        }, MoreExecutors.directExecutor());
        initFuture = future;
        future.addListener(() -> {
            try {
                Futures.getDone(future);
            } catch (Throwable t) {
                Log.e("InitDomainHandler", "init failed", t);
                forget(future);
            }
        }, MoreExecutors.directExecutor());
        return future;
    }

    private synchronized void forget(final ListenableFuture<InitResponse> future) {
        if (initFuture == future) {
            initFuture = null;
        }
    }
}
