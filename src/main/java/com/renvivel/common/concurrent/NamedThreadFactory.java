/*
 * A ThreadFactory whose threads are named by the subclass's threadName. The static methods pick
 * the counting or the simple variant from a base name.
 */
package com.renvivel.common.concurrent;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;

public abstract class NamedThreadFactory implements ThreadFactory {
    @NonNull
    public static ThreadFactory withNameAndCounter(@NonNull String baseName) {
        return new CountingNamedThreadFactory(baseName);
    }

    @NonNull
    public static ThreadFactory withName(@NonNull String baseName) {
        return new SimpleNamedThreadFactory(baseName);
    }

    @Override
    public Thread newThread(@NonNull Runnable r) {
        // threadName is called once for each new thread, so a subclass may return a different name
        // on every call.
        return new Thread(r, threadName());
    }

    @NonNull
    protected abstract String threadName();
}
