package com.renvivel.common.network;

import com.renvivel.common.concurrent.NamedThreadFactory;
import com.renvivel.common.downloader.DownloadJob;
import com.renvivel.common.downloader.DownloadJobBuilder;
import com.renvivel.thirdparty.com.google.common.collect.HashMultimap;
import com.renvivel.thirdparty.com.google.common.collect.Multimaps;
import com.renvivel.thirdparty.com.google.common.collect.SetMultimap;
import com.renvivel.thirdparty.com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the transfers of download tasks, one thread each, and keeps the running ones by task so a
 * paused task can hold its transfer and later let it go on.
 */
public final class Downloaders {

    /**
     * A cached pool creates a thread when none is idle, so concurrent transfers never queue;
     * threads are named Downloader-1, Downloader-2, and so on.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(NamedThreadFactory.withNameAndCounter("Downloader"));

    /**
     * Jobs are kept per task future; a set multimap stores the same job only once.
     */
    private static final SetMultimap<ListenableFuture<?>, DownloadJob> running = Multimaps.synchronizedSetMultimap(HashMultimap.<ListenableFuture<?>, DownloadJob>create());

    private static final DownloadJob.Registry registry = new DownloadJob.Registry() {
        @Override
        public void add(ListenableFuture<?> taskFuture, DownloadJob job) {
            running.put(taskFuture, job);
        }

        @Override
        public void remove(ListenableFuture<?> taskFuture, DownloadJob job) {
            running.remove(taskFuture, job);
        }
    };

    public static DownloadJobBuilder builder() {
        return new DownloadJobBuilder(executor, registry);
    }

    /**
     * Holds the running transfers of the task with this future.
     *
     * @return what resume takes to let them go on
     */
    public static Collection<Runnable> suspend(ListenableFuture<?> taskFuture) {
        final List<Runnable> resumers = new ArrayList<>();
        // Iterating a synchronized multimap's view must hold the map's lock, or a job finishing at
        // the same time could break the loop.
        synchronized (running) {
            for (DownloadJob job : running.get(taskFuture)) {
                resumers.add(job.suspend());
            }
        }
        // Empty when the task has no running transfer. Jobs that start after this call are not
        // held.
        return resumers;
    }

    public static void resume(Collection<Runnable> resumers) {
        // Null is accepted and does nothing.
        if (resumers == null) {
            return;
        }
        for (Runnable resumer : resumers) {
            resumer.run();
        }
    }

    private Downloaders() {
    }
}
