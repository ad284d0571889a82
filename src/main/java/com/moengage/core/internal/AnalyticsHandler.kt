package com.moengage.core.internal

import com.moengage.core.internal.model.analytics.UserSession

/**
 * Holds an SDK instance's current user session, null until one starts.
 */
class AnalyticsHandler {
    /**
     * Volatile, so a session set on one thread is seen by readers on other threads.
     */
    @Volatile
    var session: UserSession? = null
}
