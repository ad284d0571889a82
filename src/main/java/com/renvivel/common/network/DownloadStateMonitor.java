package com.renvivel.common.network;

import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.download.DownloadStateMonitors;

/**
 * Told of each step of one download, from the click that asked for it to its end.
 */
public interface DownloadStateMonitor {

    /**
     * Does nothing on any step; the same object as DownloadStateMonitors.DEFAULT.
     */
    DownloadStateMonitor NOP = DownloadStateMonitors.DEFAULT;

    void onUIClick();

    void onAvailable();

    void onDownloadStart();

    void onDownloadComplete();

    /**
     * Gets the cause; onAbort takes none.
     */
    void onFailed(Throwable error);

    void onAbort();
}
