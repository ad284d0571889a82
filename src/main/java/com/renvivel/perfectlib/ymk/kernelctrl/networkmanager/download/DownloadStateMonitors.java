/*
 * Supplies download state listeners: one shared listener that ignores every callback, and one that
 * reports look-download analytics events. The look monitor starts timing at onUIClick; start and
 * complete events are sent only after such a click and carry the milliseconds elapsed since it,
 * flagged as ignored if onAbort came first. Failure events need no click but are skipped entirely
 * once aborted.
 */
package com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.download;

import static com.renvivel.perfectlib.ymk.clflurry.MCSDKDownloadLookEvent.Status.COMPLETE_DOWNLOAD;
import static com.renvivel.perfectlib.ymk.clflurry.MCSDKDownloadLookEvent.Status.FAIL_DOWNLOAD;
import static com.renvivel.perfectlib.ymk.clflurry.MCSDKDownloadLookEvent.Status.START_DOWNLOAD;

import com.renvivel.common.network.DownloadStateMonitor;
import com.renvivel.perfectlib.ymk.clflurry.MCSDKDownloadLookEvent;
import com.renvivel.perfectlib.ymk.clflurry.MCSDKDownloadLookEvent.Source;

import java.util.concurrent.TimeUnit;

public final class DownloadStateMonitors {

    /**
     * Holds no state, so this single instance can be shared by any caller.
     */
    public static final DownloadStateMonitor DEFAULT = new NoOpDownloadStateMonitor();

    public static DownloadStateMonitor createDownloadLookMonitor(final Source source,
                                                                 final String guid,
                                                                 final long fileSize) {
        return new DownloadLookMonitor(guid, fileSize, source);
    }

    private static class NoOpDownloadStateMonitor implements DownloadStateMonitor {
        @Override
        public void onUIClick() {

        }

        @Override
        public void onAvailable() {

        }

        @Override
        public void onDownloadStart() {

        }

        @Override
        public void onDownloadComplete() {

        }

        @Override
        public void onFailed(Throwable error) {

        }

        @Override
        public void onAbort() {

        }

    }

    /**
     * Extends the no-op monitor so that onAvailable stays empty here.
     */
    private static class DownloadLookMonitor extends NoOpDownloadStateMonitor {

        private final String guid;
        private final long fileSize;
        private final Source source;
        /**
         * Zero means no UI click was recorded, which suppresses the start and complete events.
         */
        private long startNanos;
        private volatile boolean aborted;

        private DownloadLookMonitor(final String guid,
                                    final long fileSize,
                                    final Source source) {
            this.guid = guid;
            this.fileSize = fileSize;
            this.source = source;
        }

        @Override
        public void onUIClick() {
            startNanos = System.nanoTime();
        }

        @Override
        public void onDownloadStart() {
            // Without a prior onUIClick there is no reference time, so no event is sent.
            if (startNanos == 0) {
                return;
            }
            // Elapsed time is measured from the click, e.g. a click followed 250 ms later by the
            // start reports 250.
            new MCSDKDownloadLookEvent.Builder(START_DOWNLOAD, source)
                .setFileSize(fileSize)
                .setGuid(guid)
                .setDiffTimeMs(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos))
                .setIgnore(aborted)
                .send();
        }

        @Override
        public void onDownloadComplete() {
            if (startNanos == 0) {
                return;
            }
            // Also measured from the click rather than from onDownloadStart, so it includes the
            // wait before the download began.
            new MCSDKDownloadLookEvent.Builder(COMPLETE_DOWNLOAD, source)
                .setFileSize(fileSize)
                .setGuid(guid)
                .setDiffTimeMs(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos))
                .setIgnore(aborted)
                .send();
        }

        @Override
        public void onFailed(Throwable error) {
            // An aborted download sends no failure event, so setIgnore below is always given
            // false.
            if (aborted) {
                return;
            }
            new MCSDKDownloadLookEvent.Builder(FAIL_DOWNLOAD, source)
                .setFileSize(fileSize)
                .setGuid(guid)
                .setIgnore(aborted)
                .send();
        }

        @Override
        public void onAbort() {
            // volatile so an abort raised on one thread is seen by callbacks running on another.
            aborted = true;
        }

    }

}
