package com.moengage.core.internal.model

import com.moengage.core.internal.executor.TaskHandler
import com.moengage.core.internal.logger.Logger

/**
 * One initialised SDK instance: an app id with its own logger and background task handler.
 */
class SdkInstance(val instanceMeta: InstanceMeta) {

    /**
     * The tag carries the instance id, so each instance's log lines can be told apart.
     */
    val logger = Logger("MoEngage_${instanceMeta.instanceId}")

    /**
     * Each instance has its own worker thread, so work of different instances is not ordered
     * against each other.
     */
    val taskHandler = TaskHandler(logger)

    override fun toString(): String = "SdkInstance(instanceMeta=$instanceMeta)"
}

/**
 * The instance id is the app id the instance was initialised with.
 */
data class InstanceMeta(val instanceId: String)
