/*
 * Drains the queue on the calling thread, polling and running tasks until poll returns null. Tasks
 * added while it is draining are also run.
 */
package com.renvivel.common.concurrent;

import androidx.annotation.NonNull;

import java.util.Queue;

public final class QueueRunner {
    public static void run(@NonNull Queue<Runnable> queue) {
        while (true) {
            final Runnable task = queue.poll();
            if (task == null) {
                break;
            }
            task.run();
        }
    }
}
