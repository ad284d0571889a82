/*
 * Network task that runs one download job and returns its target file as the task result. execute
 * starts the job on the first run, or resumes work suspended by an earlier pause. It then polls
 * the job's future in 100 ms steps, pushes progress to callbacks and checks for pause or cancel
 * between polls. Lifecycle events go to a monitor: start arrives through a start future handed to
 * the job, while complete, abort or failure come from execute.
 */
package com.renvivel.common.network;

import com.renvivel.common.downloader.DownloadJob;
import com.renvivel.common.downloader.DownloadJobBuilder;
import com.renvivel.common.downloader.DownloadPriority;
import com.renvivel.common.guava.MoreFutures;
import com.renvivel.common.java7.Objects;
import com.renvivel.common.utility.Unchecked;
import com.renvivel.thirdparty.com.google.common.util.concurrent.FutureCallback;
import com.renvivel.thirdparty.com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.thirdparty.com.google.common.util.concurrent.SettableFuture;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class DownloadTask extends NetworkTask {

    private final File file;
    final DownloadStateMonitor monitor;

    private final Key key;

    private final DownloadJob downloader;

    private final List<ProgressCallback> progressCallbacks = new ArrayList<ProgressCallback>();

    /**
     * Written by execute and read through getProgress from other threads, hence volatile.
     */
    private volatile double progress;

    /**
     * Null until the first execute starts the job; later runs use it to tell a resume from a fresh
     * start.
     */
    private volatile ListenableFuture<?> future;

    /**
     * Set when a pause suspends the job, and handed to Downloaders.resume on the next execute.
     */
    private volatile Collection<Runnable> pendingTasks;

    @Override
    protected Object performTask() {
        return execute();
    }

    private DownloadTask(Builder builder) {
        super(builder.priority);
        this.file = builder.file;
        this.key = builder.key;
        this.downloader = createDownloader(builder);
        this.monitor = builder.monitor;
        // Fires once for each task, at build time, before any execute.
        monitor.onUIClick();
    }

    public static final class Builder {

        private final URI uri;
        private final File file;
        /**
         * Integer.MAX_VALUE marks "not set", in which case the job builder keeps its own thread
         * priority.
         */
        private int threadPriority = Integer.MAX_VALUE;
        private NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
        private Key key = DownloadKey.NULL;
        private DownloadStateMonitor monitor = DownloadStateMonitor.NOP;

        public Builder(URI uri, File file) {
            this.uri = Objects.requireNonNull(uri, "uri can't be null");
            this.file = Objects.requireNonNull(file, "file can't be null");
        }

        public Builder setThreadPriority(int threadPriority) {
            this.threadPriority = threadPriority;
            return this;
        }

        public Builder setPriority(NetworkTaskManager.TaskPriority priority) {
            this.priority = Objects.requireNonNull(priority, "priority can't be null");
            return this;
        }

        public Builder setKey(Key key) {
            this.key = Objects.requireNonNull(key, "key can't be null");
            return this;
        }

        /**
         * Must be non-null, since the constructor calls onUIClick on it.
         */
        public Builder setMonitor(DownloadStateMonitor monitor) {
            this.monitor = monitor;
            return this;
        }

        public DownloadTask build() {
            return new DownloadTask(this);
        }
    }

    protected File execute() {
        try {
            // A task stopped before it runs never starts the job.
            throwIfStopped();
            if (future == null) {
                future = downloader.start();
            } else {
                Downloaders.resume(pendingTasks);
            }

            progress = downloader.getProgress();
            // Ends only when progress is exactly 1.0, either from the job's own report or because
            // its future finished. Each pass waits at most about 100 ms, so a pause or cancel is
            // noticed within roughly one poll.
            while (progress != 1.0) {
                progress = awaitNextProgress();
                notifyProgress(progress);
                throwIfStopped();
            }

            // Reaching 1.0 does not prove success; get surfaces a job failure as an
            // ExecutionException.
            future.get();
            monitor.onDownloadComplete();
            return file;
        } catch (NetworkTask.PausedException e) {
            monitor.onAbort();
            // Suspension is keyed on the task's own future, and the saved tasks let the next
            // execute resume rather than restart.
            pendingTasks = Downloaders.suspend(getFuture());
            throw Unchecked.of(e);
        } catch (NetworkTask.CanceledException e) {
            monitor.onAbort();
            if (future != null) {
                // Interrupts the running job, unlike the handle's cancel.
                future.cancel(true);
            }
            throw Unchecked.of(e);
        } catch (ExecutionException executionException) {
            final Throwable cause = executionException.getCause();
            // Rethrows the job's own error rather than the wrapper.
            throw Unchecked.of(cause != null ? cause : executionException);
        } catch (Throwable t) {
            monitor.onFailed(t);
            throw Unchecked.of(t);
        }
    }

    private double awaitNextProgress() {
        try {
            // A finished future, successful or failed, ends the wait with 1.0 or with the job's
            // error; a timeout only means the job is still running.
            future.get(100, TimeUnit.MILLISECONDS);
            return 1.0;
        } catch (TimeoutException e) {
            return downloader.getProgress();
        } catch (ExecutionException executionException) {
            Throwable cause = executionException.getCause();
            throw Unchecked.of(cause != null ? cause : executionException);
        } catch (Throwable t) {
            throw Unchecked.of(t);
        }
    }

    private DownloadJob createDownloader(Builder builder) {
        // The job gets this task's future and always runs at background download priority,
        // whatever the task priority is.
        final DownloadJobBuilder jobBuilder = Downloaders.builder().setTaskFuture(getFuture()).setPriority(DownloadPriority.BACKGROUND).setTarget(builder.uri, builder.file);

        if (builder.threadPriority != Integer.MAX_VALUE) {
            jobBuilder.setThreadPriority(builder.threadPriority);
        }

        // Completed by the downloader once it starts; reports the start to the monitor.
        final SettableFuture<Void> startFuture = SettableFuture.create();
        MoreFutures.addCallback(startFuture, new FutureCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                try {
                    throwIfStopped();
                } catch (NetworkTask.PausedException | NetworkTask.CanceledException e) {
                    monitor.onAbort();
                    return;
                } catch (Throwable t) {
                    throw Unchecked.of(t);
                } finally {
                    monitor.onDownloadStart();
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
        jobBuilder.setStartFuture(startFuture);
        return jobBuilder.build();
    }

    public double getProgress() {
        return progress;
    }

    public void addProgressCallback(ProgressCallback callback) {
        synchronized (this) {
            progressCallbacks.add(callback);
        }
    }

    private List<ProgressCallback> copyCallbacks() {
        // Callbacks run on a snapshot taken under the lock, so a callback can add another one
        // without a ConcurrentModificationException and without holding the lock.
        synchronized (this) {
            return new ArrayList<ProgressCallback>(progressCallbacks);
        }
    }

    private void notifyProgress(double progress) {
        // Progress is no longer sent once the task's future is done or cancelled.
        if (!getFuture().isCancelled() && !getFuture().isDone()) {
            for (final ProgressCallback callback : copyCallbacks()) {
                callback.onProgressChange(progress);
            }
        }
    }

    @Override
    public ListenableFuture getFuture() {
        return super.getFuture();
    }

    /**
     * Subclasses must define their own equality.
     */
    public abstract static class Key {

        @Override
        public abstract boolean equals(Object o);
    }

}
