/*
 * Hands every caller for an SDK instance the same AnalyticsHandler, made on first request.
 */
package com.moengage.core.internal

import android.content.Context
import com.moengage.core.internal.model.SdkInstance

/**
 * One [AnalyticsHandler] per SDK instance id.
 */
object CoreInstanceProvider {

    private val analyticsHandlers = mutableMapOf<String, AnalyticsHandler>()

    @Suppress("UNUSED_PARAMETER")
    fun getAnalyticsHandlerForInstance(context: Context, sdkInstance: SdkInstance): AnalyticsHandler {
        // The lock keeps two threads from making two handlers for one id.
        return synchronized(analyticsHandlers) {
            analyticsHandlers.getOrPut(sdkInstance.instanceMeta.instanceId) { AnalyticsHandler() }
        }
    }
}
