/*
 * Stand-in for the rich-push module's logout clean-up (the rich-push renderer is not in the
 * project): it records the instances whose rich-push state was cleared, newest last.
 */
package com.moengage.richnotification.internal

import android.content.Context
import com.moengage.core.internal.model.SdkInstance

val clearedInstances: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

fun handleLogout(context: Context, sdkInstance: SdkInstance) {
    clearedInstances.add(sdkInstance.instanceMeta.instanceId)
}
