package com.renvivel.common.concurrent;

import androidx.annotation.NonNull;

import com.renvivel.common.PfCommons;

import java.util.concurrent.Executor;

/**
 * Executors named by the thread a task runs on.
 */
public enum CallingThread implements Executor {
    /**
     * Runs the task inline on whichever thread calls execute.
     */
    ANY {
        // Runs synchronously, so an exception from the task reaches the caller of execute.
        @Override
        public void execute(@NonNull Runnable command) {
            command.run();
        }
    },
    /**
     * Runs the task on the UI thread: inline when already there, else posted to the main looper.
     */
    MAIN {
        // Whether it runs now or later depends on the calling thread.
        @Override
        public void execute(@NonNull Runnable command) {
            PfCommons.runOnUiThread(command);
        }
    },
}
