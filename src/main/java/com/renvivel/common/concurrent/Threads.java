/*
 * Thread checks built on PfCommons.isOnUiThread. In tests without a main handler every thread
 * counts as main, so assertWorkerThread throws there. dispatchUncaughtException passes a throwable
 * to the current thread's handler without throwing it.
 */
package com.renvivel.common.concurrent;

import androidx.annotation.NonNull;

import com.renvivel.common.PfCommons;

public final class Threads {
    public static void assertWorkerThread() {
        if (isMainThread()) {
            throw new AssertionError("You must call this method on a worker thread.");
        }
    }

    public static boolean isMainThread() {
        return PfCommons.isOnUiThread();
    }

    public static void dispatchUncaughtException(@NonNull Throwable throwable) {
        final Thread currentThread = Thread.currentThread();
        final Thread.UncaughtExceptionHandler handler = currentThread.getUncaughtExceptionHandler();
        // If no handler is returned, the throwable is dropped silently.
        if (handler != null) {
            handler.uncaughtException(currentThread, throwable);
        }
    }
}
