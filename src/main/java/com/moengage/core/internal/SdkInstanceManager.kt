package com.moengage.core.internal

import com.moengage.core.internal.model.InstanceMeta
import com.moengage.core.internal.model.SdkInstance

/**
 * The initialised SDK instances, one per app id.
 */
object SdkInstanceManager {

    private val instances = mutableMapOf<String, SdkInstance>()

    /**
     * Returns the instance for [appId], creating it on the first call.
     */
    fun initialise(appId: String): SdkInstance {
        return synchronized(instances) {
            // Concurrent first calls for one app id share a single instance, and a later call
            // returns it unchanged.
            instances.getOrPut(appId) { SdkInstance(InstanceMeta(appId)) }
        }
    }

    /**
     * Null until initialise has run for this appId.
     */
    fun getInstance(appId: String): SdkInstance? = synchronized(instances) { instances[appId] }
}
