/*
 * Builds a download through a fluent FileDownloader, starts it on a NetworkTaskManager and returns
 * a handle. startDownload checks that uri and destination are set, builds a DownloadTask, feeds
 * the task's progress into the handle, and links the handle's future to the manager's future,
 * adding an unzip step when a folder was set. TaskHandle reads its progress directly from the
 * task.
 */
package com.renvivel.common.network;

import com.renvivel.common.java7.Objects;
import com.renvivel.thirdparty.com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.net.URI;

public final class DownloadTaskHelper {

    /**
     * Builds a DownloadTask, starts it on a NetworkTaskManager and hands back its handle; with
     * setWithUnZip the downloaded file is unzipped and the handle gives the folder.
     */
    public static final class FileDownloader {
        private URI uri;
        private File destination;
        private File unzipDirectory;
        /**
         * By default the key is DownloadKey.NULL, which equals only itself, and the monitor
         * ignores every step.
         */
        private DownloadTask.Key key = DownloadKey.NULL;
        private DownloadStateMonitor monitor = DownloadStateMonitor.NOP;
        private NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
        /**
         * Integer.MAX_VALUE means unset; the value reaches the task builder only when it was
         * changed.
         */
        private int threadPriority = Integer.MAX_VALUE;

        public FileDownloader setURI(URI uri) {
            this.uri = Objects.requireNonNull(uri, "uri can't be null");
            return this;
        }

        public FileDownloader setKey(DownloadTask.Key key) {
            this.key = Objects.requireNonNull(key, "key can't be null");
            return this;
        }

        public FileDownloader setMonitor(DownloadStateMonitor monitor) {
            this.monitor = Objects.requireNonNull(monitor, "monitor can't be null");
            return this;
        }

        public FileDownloader setPriority(NetworkTaskManager.TaskPriority priority) {
            this.priority = Objects.requireNonNull(priority, "priority can't be null");
            return this;
        }

        public FileDownloader setThreadPriority(int threadPriority) {
            this.threadPriority = threadPriority;
            return this;
        }

        /**
         * Where the downloaded file is written.
         */
        public FileDownloader setDestination(File destination) {
            this.destination = Objects.requireNonNull(destination, "destination can't be null");
            return this;
        }

        /**
         * Unzips the downloaded file into this folder; the handle then gives the folder.
         */
        public FileDownloader setWithUnZip(File unzipDirectory) {
            this.unzipDirectory = Objects.requireNonNull(unzipDirectory, "unzipDirectory can't be null");
            return this;
        }

        public DownloadHandle startDownload(NetworkTaskManager manager) {
            // A missing setter fails here with a NullPointerException naming it, before any task
            // is built.
            Objects.requireNonNull(uri, "setURI must be called");
            Objects.requireNonNull(destination, "setDestination must be called");

            final DownloadTask.Builder builder = new DownloadTask.Builder(uri, destination)
                    .setKey(key)
                    .setMonitor(monitor)
                    .setPriority(priority);
            if (threadPriority != Integer.MAX_VALUE) {
                builder.setThreadPriority(threadPriority);
            }
            final DownloadTask task = builder.build();
            // The handle's file is the unzip folder when one was set, otherwise the destination.
            final TaskHandle handle = new TaskHandle(task, key, unzipDirectory != null ? unzipDirectory : destination);
            // Registered before the task is handed to the manager, so progress from the start
            // reaches the handle.
            task.addProgressCallback(new ProgressCallback() {
                @Override
                public void onProgressChange(double progress) {
                    handle.publishProgress(progress);
                }
            });

            ListenableFuture<File> future = manager.downloadFuture(task);
            if (unzipDirectory != null) {
                // Wraps the download future, so the handle's future completes only after the unzip
                // step.
                future = com.renvivel.perfectlib.ymk.utility.FileDownloader.transformToUnzipFuture(future, unzipDirectory);
            }
            // Cancelling the handle cancels this future, which reaches the task's own future.
            handle.getFuture().setFuture(future);
            return handle;
        }
    }

    private static final class TaskHandle extends BaseDownloadHandle {
        private final DownloadTask task;

        TaskHandle(DownloadTask task, DownloadTask.Key key, File file) {
            super(key, file);
            this.task = task;
        }

        @Override
        public double getProgress() {
            // Reads the task's progress on demand rather than keeping a copy.
            return task.getProgress();
        }
    }

    private DownloadTaskHelper() {
    }
}
