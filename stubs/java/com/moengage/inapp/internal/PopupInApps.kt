/*
 * Stand-in for the in-app module's pop-up (non-nudge) engine and its re-layout on rotation, which
 * are not in the project: it records the requests, newest last.
 */
package com.moengage.inapp.internal

import com.moengage.core.internal.model.SdkInstance

object PopupInApps {

    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    fun show(sdkInstance: SdkInstance) {
        requests.add("show for ${sdkInstance.instanceMeta.instanceId}")
    }

    fun onOrientationChanged() {
        requests.add("orientation changed")
    }
}
