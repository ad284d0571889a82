package com.renvivel.common.network;

/**
 * Told of each step of one download, from the click that asked for it to its end.
 */
public interface DownloadStateMonitor {

    DownloadStateMonitor NOP = new DownloadStateMonitor() {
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
    };

    void onUIClick();

    void onAvailable();

    void onDownloadStart();

    void onDownloadComplete();

    void onFailed(Throwable error);

    void onAbort();
}
