/*
 * Stand-in for the marketing SDK's Cards module, which is not in the project: it records the
 * instances whose user was identified, newest last.
 */
package com.moengage.core.internal.cards

import android.content.Context
import com.moengage.core.internal.model.SdkInstance

object CardManager {

    val identifiedInstances: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    fun onUserIdentified(context: Context, sdkInstance: SdkInstance) {
        identifiedInstances.add(sdkInstance.instanceMeta.instanceId)
    }
}
