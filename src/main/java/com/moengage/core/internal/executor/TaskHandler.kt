package com.moengage.core.internal.executor

import com.moengage.core.internal.logger.Logger
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs an SDK instance's background work, one task at a time in submission order.
 */
class TaskHandler(private val logger: Logger) {

    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Holds tags of synchronous jobs that are queued or running; the set is synchronised because
     * submit and the worker thread both change it.
     */
    private val runningTags: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    /**
     * Returns false when the job was dropped because a synchronous job with its tag is pending.
     */
    fun submit(job: Job): Boolean {
        // add returns false when the tag is present, so checking the tag and claiming it happen in
        // one step.
        if (job.isSynchronous && !runningTags.add(job.tag)) {
            logger.log { "Core_TaskHandler submit() : ${job.tag} is already running, dropped" }
            return false
        }
        executor.execute {
            try {
                job.runnable.run()
            } finally {
                // The tag is freed in finally, so a job that throws does not block its tag for
                // good.
                if (job.isSynchronous) runningTags.remove(job.tag)
            }
        }
        return true
    }

    fun executeRunnable(runnable: Runnable) {
        executor.execute(runnable)
    }
}
