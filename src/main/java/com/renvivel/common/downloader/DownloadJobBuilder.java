package com.renvivel.common.downloader;

import com.renvivel.common.java7.Objects;
import com.renvivel.thirdparty.com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.thirdparty.com.google.common.util.concurrent.SettableFuture;

import java.io.File;
import java.net.URI;
import java.util.concurrent.Executor;

/**
 * Collects the settings of one DownloadJob; the job reads the fields directly, so changing the
 * builder after build affects that job.
 */
public final class DownloadJobBuilder {

    final Executor executor;
    final DownloadJob.Registry registry;
    /**
     * Null means the job is never listed in the registry, so it can't be suspended by task.
     */
    ListenableFuture<?> taskFuture;
    DownloadPriority priority = DownloadPriority.BACKGROUND;
    /**
     * Integer.MAX_VALUE means unset: the priority's thread priority is used.
     */
    int threadPriority = Integer.MAX_VALUE;
    URI uri;
    File file;
    /**
     * Null means nobody is told when the transfer begins. When set, it also fails with the job's
     * error.
     */
    SettableFuture<Void> startFuture;

    /**
     * Jobs run on executor and are listed in registry while they run.
     */
    public DownloadJobBuilder(Executor executor, DownloadJob.Registry registry) {
        this.executor = Objects.requireNonNull(executor);
        this.registry = Objects.requireNonNull(registry);
    }

    /**
     * The future of the task the job belongs to; Downloaders.suspend finds the job by it.
     */
    public DownloadJobBuilder setTaskFuture(ListenableFuture<?> taskFuture) {
        this.taskFuture = Objects.requireNonNull(taskFuture, "taskFuture can't be null");
        return this;
    }

    public DownloadJobBuilder setPriority(DownloadPriority priority) {
        this.priority = Objects.requireNonNull(priority, "priority can't be null");
        return this;
    }

    /**
     * An Android thread priority (android.os.Process), e.g. THREAD_PRIORITY_BACKGROUND.
     */
    public DownloadJobBuilder setThreadPriority(int threadPriority) {
        this.threadPriority = threadPriority;
        return this;
    }

    public DownloadJobBuilder setTarget(URI uri, File file) {
        this.uri = Objects.requireNonNull(uri, "uri can't be null");
        this.file = Objects.requireNonNull(file, "file can't be null");
        return this;
    }

    /**
     * Set when the server has answered and the transfer begins.
     */
    public DownloadJobBuilder setStartFuture(SettableFuture<Void> startFuture) {
        // Null is accepted, unlike the other setters.
        this.startFuture = startFuture;
        return this;
    }

    public DownloadJob build() {
        // Only uri is checked, because setTarget sets uri and file together.
        Objects.requireNonNull(uri, "setTarget must be called");
        return new DownloadJob(this);
    }
}
