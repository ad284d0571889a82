package com.renvivel.common.downloader;

import android.os.Process;

/**
 * The thread priority a download job runs at unless its builder sets one.
 */
public enum DownloadPriority {
    /**
     * The default for every DownloadJobBuilder.
     */
    BACKGROUND(Process.THREAD_PRIORITY_BACKGROUND),
    ;

    final int threadPriority;

    DownloadPriority(int threadPriority) {
        this.threadPriority = threadPriority;
    }
}
