package com.renvivel.common.network;

/**
 * A task that can stop part-way: cancelling its future stops it for good, while interrupting its
 * thread pauses it, leaving the future pending so that executing the task again resumes the work.
 */
public abstract class NetworkTask extends PriorityTask {

    protected NetworkTask(NetworkTaskManager.TaskPriority priority) {
        super(priority);
    }

    /**
     * The work itself; call throwIfStopped between steps so that a cancel or an interrupt can stop
     * it there.
     */
    protected abstract Object performTask();

    @Override
    protected final Object runTask() {
        return performTask();
    }

    @Override
    final boolean keepsPending(Throwable t) {
        // Only a pause leaves the future pending. CanceledException and any other throwable
        // complete the future exceptionally, or do nothing if it was already cancelled.
        return t instanceof PausedException;
    }

    /**
     * Throws CanceledException when the future is cancelled, else PausedException when the thread
     * is interrupted (the interrupt flag is cleared, so the thread can serve the next task).
     */
    protected void throwIfStopped() {
        if (getFuture().isCancelled()) {
            throw new CanceledException();
        }
        if (Thread.interrupted()) {
            throw new PausedException();
        }
    }

    public static class PausedException extends RuntimeException {
    }

    public static class CanceledException extends RuntimeException {
    }
}
