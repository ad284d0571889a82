package com.teldaro.core.analytics.tracking

import android.util.Log
import com.teldaro.core.analytics.AnalyticsEvent
import java.util.concurrent.ConcurrentHashMap

/**
 * Measures how long a span of the survey flow takes, from startTimer to stopTimer, and logs it.
 */
object Analytics {
    private val startedAt = ConcurrentHashMap<AnalyticsEvent, Long>()

    fun startTimer(event: AnalyticsEvent) {
        // Starting the same event again overwrites the earlier start time.
        startedAt[event] = System.currentTimeMillis()
    }

    fun stopTimer(event: AnalyticsEvent) {
        // Without a start this does nothing. The start is removed, so a second stop logs nothing.
        val start = startedAt.remove(event) ?: return
        Log.d("TeldaRo", "$event took ${System.currentTimeMillis() - start} ms")
    }
}
