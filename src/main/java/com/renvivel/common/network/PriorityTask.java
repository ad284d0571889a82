package com.renvivel.common.network;

import com.renvivel.common.java7.Objects;
import com.renvivel.thirdparty.com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.thirdparty.com.google.common.util.concurrent.SettableFuture;

/**
 * A unit of work for {@link TaskExecutor}: the executor's queue orders tasks by priority, and the
 * task's future receives what runTask returns or throws.
 */
public abstract class PriorityTask implements Runnable {

    private final NetworkTaskManager.TaskPriority priority;
    /**
     * SettableFuture completes at most once, so a set or setException after a cancel is ignored.
     */
    private final SettableFuture<Object> future = SettableFuture.create();

    protected PriorityTask(NetworkTaskManager.TaskPriority priority) {
        this.priority = Objects.requireNonNull(priority, "priority can't be null");
    }

    protected abstract Object runTask();

    /**
     * A task whose future is already done (for example cancelled while queued) is skipped.
     */
    @Override
    public final void run() {
        if (future.isDone()) {
            return;
        }
        try {
            // A null result from runTask still completes the future, with null as its value.
            future.set(runTask());
        } catch (Throwable t) {
            // Catching Throwable lets an Error also reach the future, instead of unwinding into
            // the pool thread.
            if (!keepsPending(t)) {
                future.setException(t);
            }
        }
    }

    /**
     * Whether a throwable leaves the future pending, so that running the task again continues it.
     */
    boolean keepsPending(Throwable t) {
        return false;
    }

    /**
     * Throws InterruptedTaskException once the future is cancelled or the running thread is
     * interrupted.
     */
    protected void checkInterrupted() {
        // Unlike NetworkTask.throwIfStopped, this only reads the interrupt flag, so the flag stays
        // set after the throw.
        if (future.isCancelled() || Thread.currentThread().isInterrupted()) {
            throw new InterruptedTaskException();
        }
    }

    public NetworkTaskManager.TaskPriority getPriority() {
        return priority;
    }

    /**
     * Raw so that callers can treat it as any ListenableFuture type; its value is whatever runTask
     * returned.
     */
    @SuppressWarnings("rawtypes")
    public ListenableFuture getFuture() {
        return future;
    }
}
