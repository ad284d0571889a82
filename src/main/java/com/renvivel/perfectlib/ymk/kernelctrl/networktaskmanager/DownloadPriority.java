package com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager;

import android.os.Process;

/**
 * Thread priority of the SDK's content downloads.
 */
public final class DownloadPriority {

    private DownloadPriority() {
    }

    public static int getDownloadPriority() {
        // Android's background thread priority, lower than the default, so downloads yield to
        // foreground work.
        return Process.THREAD_PRIORITY_BACKGROUND;
    }
}
