/*
 * Builds network requests as RxJava Singles that run on one shared thread pool. Each concrete
 * builder wraps a RequestTask.Builder in a deferred Single, so the priority and task manager are
 * read and the request is started only when the Single is subscribed. It then passes that Single,
 * with the pass-through handler, to the inherited strategy. The static fields form the pool: core
 * and maximum sizes are equal, the queue is unbounded, and idle threads expire after 30 seconds.
 */
package com.renvivel.perfectlib.ymk.utility.networkcache;

import com.renvivel.common.concurrent.NamedThreadFactory;
import com.renvivel.common.java7.Objects;
import com.renvivel.common.network.AbstractSingleBuilder;
import com.renvivel.common.network.HttpRequestProvider;
import com.renvivel.common.network.RequestTask;
import com.renvivel.common.network.ResponseConverter;
import com.renvivel.common.utility.HttpRequest;
import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager.NetworkTaskManagerHolder;
import com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager.initsetting.SdkInitSettingProvider;
import com.renvivel.thirdparty.io.reactivex.Scheduler;
import com.renvivel.thirdparty.io.reactivex.Single;
import com.renvivel.thirdparty.io.reactivex.SingleSource;
import com.renvivel.thirdparty.io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class Factory {

    private static final int cpuCount = Runtime.getRuntime().availableProcessors(); // Number of available CPU
    /**
     * For example, 4 processors give 7 threads and 1 processor gives 1.
     */
    private static final int corePoolSize = cpuCount * 2 - 1; // 2 times the number of CPU available minus 1
    private static final int maxPoolSize = corePoolSize; // A fixed-size thread pool
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS; // Unit of the idle thread keep-alive time
    /**
     * Must stay below the size and unit fields: static initializers run in textual order, so
     * moving it up would build the pool from zero sizes and a null unit and fail.
     */
    private static final java.util.concurrent.Executor executor = createExecutor();
    /**
     * Hands the pool to RequestTask.Builder.start as an RxJava Scheduler.
     */
    private static final Scheduler scheduler = Schedulers.from(executor);

    private static java.util.concurrent.Executor createExecutor() {
        // With an unbounded queue the pool never grows past the core size, so extra requests wait
        // in the queue rather than being rejected.
        final java.util.concurrent.ThreadPoolExecutor executor =
                new java.util.concurrent.ThreadPoolExecutor(corePoolSize, maxPoolSize,
                        30, keepAliveUnit,
                        new LinkedBlockingQueue<Runnable>(),
                        NamedThreadFactory.withNameAndCounter("RequestFactoryExecutor#"));
        // Lets even core threads end after 30 idle seconds, so an unused pool shrinks to no
        // threads.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public static abstract class Builder<T> extends AbstractSingleBuilder<T> {

        @Deprecated
        protected final <NetworkResponse> Single<NetworkResponse> buildNetworkSingle(
                final RequestTask.Builder<NetworkResponse> builder) {

            Log.d("Factory", "[buildNetworkSingle]");
            // Defer runs the callable on each subscription, so every subscriber starts its own
            // request and gets the priority current at that moment, not at build time.
            return Single.defer(new Callable<Single<NetworkResponse>>() {
                @Override
                public Single<NetworkResponse> call() {
                    Log.d("Factory", "[buildNetworkSingle][defer] start");
                    builder.setPriority(priority);
                    Single<NetworkResponse> s = builder.start(NetworkTaskManagerHolder.get(), scheduler);
                    Log.d("Factory", "[buildNetworkSingle][defer] end");
                    return s;
                }
            });
        }

        /**
         * Same deferred start as above, but the Single emits the RequestTask.Response wrapper from
         * startWithResponseWrapper rather than the bare converted body.
         */
        protected final <NetworkResponse> Single<RequestTask.Response<NetworkResponse>> buildNetworkSingleWithResponseWrapper(
                final RequestTask.Builder<NetworkResponse> builder) {

            Log.d("Factory", "[buildNetworkSingleWithResponseWrapper]");
            return Single.defer(new Callable<Single<RequestTask.Response<NetworkResponse>>>() {
                @Override
                public Single<RequestTask.Response<NetworkResponse>> call() {
                    Log.d("Factory", "[buildNetworkSingleWithResponseWrapper][defer] start");
                    builder.setPriority(priority);
                    Single<RequestTask.Response<NetworkResponse>> s = builder.startWithResponseWrapper(NetworkTaskManagerHolder.get(), scheduler);
                    Log.d("Factory", "[buildNetworkSingleWithResponseWrapper][defer] end");
                    return s;
                }
            });
        }
    }

    public static class StringResponseBuilder extends Builder<RequestTask.Response<String>> {
        final String url;
        private final RequestTask.RequestMethod requestMethod;

        /**
         * @throws NullPointerException when {@code url} or {@code requestMethod} is {@code null}.
         */
        public StringResponseBuilder(String url, RequestTask.RequestMethod requestMethod) {
            this.url = Objects.requireNonNull(url);
            this.requestMethod = Objects.requireNonNull(requestMethod);
        }

        @Override
        public Single<RequestTask.Response<String>> build() {
            // A new HttpRequest for the stored URL is made on each get call; the body is read as a
            // string, and the pass-through handler leaves the wrapped response unchanged for the
            // strategy.
            return strategy.create(DataHandlers.<RequestTask.Response<String>>bypass(),
                    buildNetworkSingleWithResponseWrapper(new RequestTask.Builder<String>(
                            new HttpRequestProvider() {
                                @Override
                                public HttpRequest get() {
                                    return new HttpRequest(url);
                                }
                            }, new ResponseConverter.StringConverter()).setRequestMethod(requestMethod)));
        }

    }

    public static final class GetSdkInitSettingTaskBuilder extends Builder<RequestTask.Response<String>> {
        @Override
        public Single<RequestTask.Response<String>> build() {
            // Same pattern, with the request described by the SDK init-setting provider.
            return strategy.create(DataHandlers.<RequestTask.Response<String>>bypass(),
                    this.buildNetworkSingleWithResponseWrapper(SdkInitSettingProvider.createRequestBuilder()));
        }
    }
}
