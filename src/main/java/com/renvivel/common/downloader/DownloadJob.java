/*
 * Downloads one URI with an HTTP GET on the builder's executor and reports the outcome through a
 * SettableFuture. start adds a cancel listener and schedules transfer. transfer registers the job
 * under its task future and streams the body into a ".part" file, counting bytes for getProgress
 * and waiting between chunks while suspend's flag is set. A complete body replaces the target and
 * completes the future with it; any failure sets the exception on the future and on the optional
 * start future. The finally block closes the streams, disconnects, deletes any leftover part file
 * and unregisters the job when it was registered.
 */
package com.renvivel.common.downloader;

import android.os.Process;

import com.renvivel.common.io.IO;
import com.renvivel.common.utility.Log;
import com.renvivel.thirdparty.com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.thirdparty.com.google.common.util.concurrent.MoreExecutors;
import com.renvivel.thirdparty.com.google.common.util.concurrent.SettableFuture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.Executor;

/**
 * One HTTP GET of a file: the body goes to a ".part" file beside the target, which is renamed
 * onto the target when complete. The progress comes from Content-Length.
 */
public final class DownloadJob {

    private static final String LOG_TAG = "DownloadJob";
    private static final int TIMEOUT_MILLIS = 30 * 1000;

    /**
     * Where running jobs are listed by the task future they belong to.
     */
    public interface Registry {
        void add(ListenableFuture<?> taskFuture, DownloadJob job);

        void remove(ListenableFuture<?> taskFuture, DownloadJob job);
    }

    private final DownloadJobBuilder params;
    /**
     * The future is both the result and the stop signal: isStopped reads its cancellation.
     */
    private final SettableFuture<File> future = SettableFuture.create();
    private final Object pauseLock = new Object();
    private boolean paused;
    /**
     * received and total are written by the transfer thread and read by getProgress on other
     * threads, hence volatile.
     */
    private volatile long received;
    /**
     * -1 means the length is unknown; getContentLengthLong also gives -1 when the server sends no
     * length.
     */
    private volatile long total = -1;
    private volatile HttpURLConnection connection;

    DownloadJob(DownloadJobBuilder builder) {
        params = builder;
    }

    /**
     * Starts the transfer on the builder's executor; the future gives the file, and cancelling it
     * stops the transfer.
     */
    public ListenableFuture<?> start() {
        // Cancelling closes the connection, so a transfer blocked on a read ends at once.
        future.addListener(new Runnable() {
            @Override
            public void run() {
                // Read once into a local, so the null check and the disconnect use the same
                // connection.
                final HttpURLConnection c = connection;
                if (future.isCancelled() && c != null) {
                    c.disconnect();
                }
            }
        }, MoreExecutors.directExecutor());
        params.executor.execute(new Runnable() {
            @Override
            public void run() {
                transfer();
            }
        });
        return future;
    }

    /**
     * @return from 0 to 1; 0 while the length is unknown.
     */
    public double getProgress() {
        if (future.isDone()) {
            return 1.0;
        }
        final long length = total;
        // For example, 4096 bytes received of 8192 gives 0.5; min keeps the result at 1 even if
        // more bytes arrive than were declared.
        return length > 0 ? Math.min(1.0, (double) received / length) : 0.0;
    }

    /**
     * Holds the transfer after the chunk being read; running the returned runnable lets it go on.
     */
    public Runnable suspend() {
        synchronized (pauseLock) {
            // The transfer sees the flag only after its current read and write return, in
            // awaitResume.
            paused = true;
        }
        return new Runnable() {
            @Override
            public void run() {
                synchronized (pauseLock) {
                    paused = false;
                    // notifyAll wakes a waiting transfer at once instead of at its next 100 ms
                    // check.
                    pauseLock.notifyAll();
                }
            }
        };
    }

    private boolean isStopped() {
        return future.isCancelled();
    }

    private void awaitResume() throws InterruptedException {
        synchronized (pauseLock) {
            while (paused && !isStopped()) {
                // The timed wait lets a cancel end the pause within about 100 ms, because
                // cancelling never notifies pauseLock.
                pauseLock.wait(100);
            }
        }
    }

    private void transfer() {
        // Integer.MAX_VALUE marks an unset thread priority, so the priority enum's value is used;
        // the value applies to the executor thread running this.
        final int threadPriority = params.threadPriority != Integer.MAX_VALUE ? params.threadPriority : params.priority.threadPriority;
        Process.setThreadPriority(threadPriority);
        if (params.taskFuture != null) {
            params.registry.add(params.taskFuture, this);
        }
        final File part = new File(params.file.getAbsolutePath() + ".part");
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) params.uri.toURL().openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            final int code = connection.getResponseCode();
            // Only 200 is accepted; any other code, for example 404 or 206, fails the job.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + params.uri);
            }
            total = connection.getContentLengthLong();
            if (params.startFuture != null) {
                // Set once the server has answered 200, before any body byte is read.
                params.startFuture.set(null);
            }
            in = connection.getInputStream();
            out = new FileOutputStream(part);
            final byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                received += n;
                // The pause is checked after each chunk is written and counted, so progress
                // already includes that chunk.
                awaitResume();
                if (isStopped()) {
                    future.cancel(false);
                    // Returning still runs the finally block, which deletes the partial file.
                    return;
                }
            }
            out.close();
            out = null;
            // Skipped when the length is unknown; for example, 600 bytes received of 1000 declared
            // throws.
            if (total >= 0 && received != total) {
                throw new IOException("Got " + received + " of " + total + " bytes from " + params.uri);
            }
            // The old target is removed first, because renameTo can fail when the target exists.
            if (params.file.exists() && !params.file.delete()) {
                throw new IOException("Can't replace " + params.file);
            }
            if (!part.renameTo(params.file)) {
                throw new IOException("Can't rename " + part + " to " + params.file);
            }
            future.set(params.file);
        } catch (Throwable t) {
            Log.d(LOG_TAG, "[transfer] failed. uri=" + params.uri, t);
            if (params.startFuture != null) {
                params.startFuture.setException(t);
            }
            future.setException(t);
        } finally {
            IO.closeNoThrow(in, out);
            if (connection != null) {
                connection.disconnect();
            }
            // After a successful rename the part file no longer exists, so this only removes
            // partial bytes.
            part.delete();
            if (params.taskFuture != null) {
                params.registry.remove(params.taskFuture, this);
            }
        }
    }
}
