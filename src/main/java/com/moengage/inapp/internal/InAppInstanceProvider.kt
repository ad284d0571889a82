/*
 * Hands out one controller, cache, repository and delivery logger per SDK instance id, each
 * created on first request. Every getter is synchronized on the object, so concurrent first calls
 * for the same id get the same object, and later calls return it for the life of the process.
 */
package com.moengage.inapp.internal

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.inapp.internal.repository.InAppCache
import com.moengage.inapp.internal.repository.InAppRepository

/**
 * One controller, cache, repository and delivery logger per SDK instance.
 */
internal object InAppInstanceProvider {

    private val controllers = mutableMapOf<String, InAppController>()
    private val caches = mutableMapOf<String, InAppCache>()
    private val repositories = mutableMapOf<String, InAppRepository>()
    private val deliveryLoggers = mutableMapOf<String, DeliveryLogger>()

    @Synchronized
    fun getControllerForInstance(sdkInstance: SdkInstance): InAppController =
        controllers.getOrPut(sdkInstance.instanceMeta.instanceId) { InAppController(sdkInstance) }

    @Synchronized
    fun getCacheForInstance(sdkInstance: SdkInstance): InAppCache =
        caches.getOrPut(sdkInstance.instanceMeta.instanceId) { InAppCache() }

    @Synchronized
    fun getRepositoryForInstance(context: Context, sdkInstance: SdkInstance): InAppRepository =
        repositories.getOrPut(sdkInstance.instanceMeta.instanceId) {
            // Only the application context is kept, so the repository does not hold an activity.
            // The context passed on later calls for the same id is ignored.
            InAppRepository(context.applicationContext, sdkInstance)
        }

    @Synchronized
    fun getDeliveryLoggerForInstance(sdkInstance: SdkInstance): DeliveryLogger =
        deliveryLoggers.getOrPut(sdkInstance.instanceMeta.instanceId) { DeliveryLogger(sdkInstance) }
}
