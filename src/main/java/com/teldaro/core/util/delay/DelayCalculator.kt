package com.teldaro.core.util.delay

import java.util.concurrent.TimeUnit

/**
 * timeoutAsMillis(2) is 172_800_000. The check uses the wall clock, so setting the clock back
 * postpones it.
 */
object DelayCalculator {
    /**
     * A queued request's time limit, given in days.
     */
    fun timeoutAsMillis(days: Int): Long = TimeUnit.DAYS.toMillis(days.toLong())

    /**
     * True once the time limit has passed since createdAt.
     */
    fun isReadyForTimeout(createdAt: Long, timeoutMillis: Long): Boolean =
        System.currentTimeMillis() - createdAt >= timeoutMillis
}
