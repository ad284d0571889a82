/*
 * Wraps a ThreadPoolExecutor whose work queue is a PriorityBlockingQueue. Each task goes in as an
 * Entry with a rising sequence number, and Entry's compareTo sets the queue order. That order only
 * applies to tasks that wait in the queue; a task the pool hands straight to a new thread runs at
 * once.
 */
package com.renvivel.common.network;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A thread pool whose waiting tasks are taken highest priority first, and in submission order
 * within one priority.
 */
public final class TaskExecutor {

    private final ThreadPoolExecutor executor;
    /**
     * Gives each Entry its tie-break number. It is atomic so that concurrent execute calls never
     * share a number; two NORMAL tasks numbered 4 and 5 run 4 first.
     */
    private final AtomicLong sequence = new AtomicLong();

    private TaskExecutor(ThreadPoolExecutor executor) {
        this.executor = executor;
    }

    public static TaskExecutor create(int corePoolSize, int maxPoolSize, long keepAliveTime, TimeUnit unit, ThreadFactory threadFactory) {
        return new TaskExecutor(new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, unit,
                new PriorityBlockingQueue<Runnable>(), threadFactory));
    }

    public void execute(PriorityTask task) {
        // The pool receives an Entry rather than the task itself because PriorityBlockingQueue,
        // built with no comparator, casts its elements to Comparable, and PriorityTask is only a
        // Runnable.
        executor.execute(new Entry(task, sequence.getAndIncrement()));
    }

    private static final class Entry implements Runnable, Comparable<Entry> {
        private final PriorityTask task;
        private final long sequence;

        Entry(PriorityTask task, long sequence) {
            this.task = task;
            this.sequence = sequence;
        }

        @Override
        public void run() {
            task.run();
        }

        @Override
        public int compareTo(Entry other) {
            // TaskPriority is declared LOW, NORMAL, HIGH, so the larger ordinal goes first.
            final int byPriority = other.task.getPriority().compareTo(task.getPriority());
            // Example: this HIGH against other NORMAL gives NORMAL.compareTo(HIGH) < 0, so this
            // sorts ahead. Equal priorities fall back to ascending sequence.
            return byPriority != 0 ? byPriority : Long.compare(sequence, other.sequence);
        }
    }
}
