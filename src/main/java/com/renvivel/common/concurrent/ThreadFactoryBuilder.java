/*
 * Collects a name, a counter flag and an optional priority, and build turns them into a
 * ThreadFactory. The factory hands naming to NamedThreadFactory and, when a priority was set,
 * wraps each Runnable. The wrapper applies that Android thread priority from inside the new thread
 * before the real work starts. Builder settings are copied at build time, so later builder changes
 * do not affect a factory already built.
 */
package com.renvivel.common.concurrent;

import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvivel.common.java7.Objects;

import java.util.concurrent.ThreadFactory;

public final class ThreadFactoryBuilder {
    /**
     * This value is applied only after withPriority has set priorityEnabled.
     */
    private int priority = Process.THREAD_PRIORITY_DEFAULT;

    private boolean priorityEnabled;
    private boolean nameWithCounter;
    private String name;

    public ThreadFactoryBuilder withName(@NonNull String name) {
        this.name = Objects.requireNonNull(name);
        return this;
    }

    /**
     * withName never clears nameWithCounter, so once this method has been called the counter stays
     * on.
     */
    public ThreadFactoryBuilder withNameAndCounter(@NonNull String name) {
        this.name = Objects.requireNonNull(name);
        this.nameWithCounter = true;
        return this;
    }

    public ThreadFactoryBuilder withPriority(int priority) {
        this.priority = priority;
        this.priorityEnabled = true;
        return this;
    }

    public ThreadFactory build() {
        return new PriorityThreadFactory(this);
    }

    private static final class PriorityThreadFactory implements ThreadFactory {
        @NonNull
        private final ThreadFactory delegateFactory;
        private final int priority;
        private final boolean priorityEnabled;

        private PriorityThreadFactory(ThreadFactoryBuilder builder) {
            priorityEnabled = builder.priorityEnabled;
            priority = builder.priority;
            // The choice between the counting and the simple naming factory is made once, here,
            // for every thread this factory creates.
            delegateFactory = builder.nameWithCounter ? NamedThreadFactory.withNameAndCounter(builder.name) : NamedThreadFactory.withName(builder.name);
        }

        @Nullable
        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            // Without a priority, the runnable is passed through untouched and the thread keeps
            // whatever priority it inherits.
            Runnable newRunnable = priorityEnabled ? new PriorityRunnable(runnable, priority) : runnable;
            return delegateFactory.newThread(newRunnable);
        }
    }

    private static final class PriorityRunnable implements Runnable {
        private final Runnable delegate;
        private final int priority;

        private PriorityRunnable(Runnable delegate, int priority) {
            this.delegate = delegate;
            this.priority = priority;
        }

        @Override
        public void run() {
            // Process.setThreadPriority with no thread id changes the calling thread. That is why
            // it runs inside the new thread and not where newThread is called.
            Process.setThreadPriority(priority);
            delegate.run();
        }
    }
}
