/*
 * Runs HTTP request tasks and file downloads on one shared thread pool, and holds each request
 * back until an initialization step has finished. requestRx asks the initializer for its init
 * future and passes it a handler, so the initializer can run its own request tasks on the same
 * pool. Once init succeeds, the request task is submitted, and its future is turned into an RxJava
 * Single that reports the underlying cause of a failure. Downloads skip the init step. Debug
 * logging turns on only when an internal settings flag is set.
 */
package com.renvivel.common.network;

import android.os.Process;

import com.renvivel.common.concurrent.ThreadFactoryBuilder;
import com.renvivel.common.guava.FluentFuture;
import com.renvivel.common.java7.Objects;
import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.internal.InternalSettings;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.task.InitResponse;
import com.renvivel.thirdparty.com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.thirdparty.io.reactivex.Scheduler;
import com.renvivel.thirdparty.io.reactivex.Single;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A worker to execute network related tasks
 */
public final class NetworkTaskManager {
    public enum TaskPriority {
        LOW,
        NORMAL,
        HIGH,
    }

    /**
     * Execute specific business logic when request is not initialized yet
     */
    public interface InitRequestHandler {
        <T> ListenableFuture<RequestTask.Response<T>> initFuture(RequestTask<T> task);
    }

    /**
     * Core and maximum pool sizes are the same, twice the processor count; for example, 4
     * processors gives 8 threads.
     */
    private static final int processorCount = Runtime.getRuntime().availableProcessors();
    private static final int corePoolSize = processorCount * 2;
    private static final int maxPoolSize = corePoolSize;
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;

    /**
     * Unlike requestFuture, this path does not wait for the initializer, so the initializer can
     * send its own requests through it while init is still running.
     */
    private final InitRequestHandler initRequestHandler = new InitRequestHandler() {
        @Override
        public <T> ListenableFuture<RequestTask.Response<T>> initFuture(RequestTask<T> task) {
            DebugLog.debug(LOG_TAG, "[initFuture] start");

            executor.execute(task);

            DebugLog.debug(LOG_TAG, "[initFuture] task executed");

            final ListenableFuture<RequestTask.Response<T>> future = task.getFuture();

            DebugLog.debug(LOG_TAG, "[initFuture] end");
            return future;
        }
    };

    /**
     * Shared by the initializer's tasks, by requests and by downloads.
     */
    final TaskExecutor executor;

    private final Initializer<InitResponse> initializer;

    public NetworkTaskManager(Initializer<InitResponse> initializer) {
        this(initializer, Process.THREAD_PRIORITY_DEFAULT);
    }

    /**
     * Uses a keep-alive of 30 seconds and the default pool sizes.
     */
    private NetworkTaskManager(Initializer<InitResponse> initializer, int threadPriority) {
        this(corePoolSize, maxPoolSize, 30, keepAliveUnit, initializer, threadPriority);
    }

    /**
     * @param corePoolSize    The core pool size for the thread executor
     * @param maxPoolSize     The maximum pool size for the thread executor
     * @param keepAliveTime   The keep-alive time for the thread executor
     * @param keepAliveUnit   The time unit of keepAliveTime
     * @param initializer     The initializer
     * @param threadPriority  The priority of the threads
     */
    public NetworkTaskManager(int corePoolSize, int maxPoolSize,
                              long keepAliveTime, TimeUnit keepAliveUnit,
                              Initializer<InitResponse> initializer, int threadPriority) {
        executor = TaskExecutor.create(corePoolSize, maxPoolSize,
                keepAliveTime, keepAliveUnit,
                createThreadFactory(threadPriority));
        this.initializer = Objects.requireNonNull(initializer);
    }

    /**
     * Names threads with the log tag plus a running counter and gives them the requested Android
     * thread priority.
     */
    private static ThreadFactory createThreadFactory(int threadPriority) {
        return new ThreadFactoryBuilder()
                .withNameAndCounter(LOG_TAG)
                .withPriority(threadPriority)
                .build();
    }

    /**
     * Request the task with specific behavior
     *
     * @param task   The task to request
     * @param worker The scheduler to subscribe on, can be null. If not-null, see {@link Single#subscribeOn(Scheduler)}
     */
    public <Result> Single<RequestTask.Response<Result>> requestRx(RequestTask<Result> task, Scheduler worker) {
        // Single.fromFuture blocks the subscribing thread on the future's get, so the worker
        // scheduler decides which thread does the waiting.
        DebugLog.debug(LOG_TAG, "[requestRx] start");

        // This runs as soon as requestRx is called, not when the Single is subscribed, so init and
        // task submission begin even if nobody subscribes.
        final ListenableFuture<RequestTask.Response<Result>> future = requestFuture(task);

        DebugLog.debug(LOG_TAG, "[requestRx] fromFuture");
        final Single<RequestTask.Response<Result>> requestSingle = Single.fromFuture(future)
                .onErrorResumeNext(throwable -> {
                    // A task failure that arrives as an ExecutionException with a cause is emitted
                    // as that cause; other errors, such as a cancellation, pass through unchanged.
                    if (throwable instanceof ExecutionException) {
                        final Throwable cause = throwable.getCause();
                        if (cause != null) {
                            return Single.error(cause);
                        }
                    }

                    return Single.error(throwable);
                });

        DebugLog.debug(LOG_TAG, "[requestRx] end");
        // With a null worker, the blocking wait happens on whichever thread subscribes.
        return worker != null ? requestSingle.subscribeOn(worker) : requestSingle;
    }

    private <Result> ListenableFuture<RequestTask.Response<Result>> requestFuture(RequestTask<Result> task) {
        DebugLog.debug(LOG_TAG, "[requestFuture] start");

        // Every request asks the initializer again; whether an earlier init result is reused
        // depends on the Initializer.
        final ListenableFuture<InitResponse> initFuture = initializer.initialize(initRequestHandler);

        DebugLog.debug(LOG_TAG, "[requestFuture] chain future");
        final FluentFuture<RequestTask.Response<Result>> responseFuture =
                FluentFuture.from(initFuture)
                        .transformAsync(initResponse -> {
                            DebugLog.debug(LOG_TAG, "[requestFuture] transformAsync start");
                            executor.execute(task);

                            DebugLog.debug(LOG_TAG, "[requestFuture] task executed");
                            final ListenableFuture<RequestTask.Response<Result>> taskFuture = task.getFuture();

                            DebugLog.debug(LOG_TAG, "[requestFuture] transformAsync end");
                            return taskFuture;
                        });

        DebugLog.debug(LOG_TAG, "[requestFuture] end");
        return responseFuture;
    }

    /**
     * Downloads are not held back by the initializer; the task is queued at once.
     */
    public ListenableFuture<File> downloadFuture(DownloadTask task) {
        executor.execute(task);
        return task.getFuture();
    }

    /**
     * Starts initialization with the same handler that requests use, without sending a request of
     * its own.
     */
    public ListenableFuture<InitResponse> init() {
        return initializer.initialize(initRequestHandler);
    }

    private static final String LOG_TAG = "NetworkTaskManager";

    /**
     * Returns Log.d's result when the requestScheduling setting is on, and 0 without logging when
     * it is off.
     */
    static final class DebugLog {
        public static int debug(String tag, String msg) {
            return InternalSettings.settings.requestScheduling ? Log.d(tag, msg) : 0;
        }
    }
}
