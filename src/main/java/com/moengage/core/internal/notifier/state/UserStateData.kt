package com.moengage.core.internal.notifier.state

import com.moengage.core.internal.collection.Data
import com.moengage.core.internal.notifier.BaseData

/**
 * [data] holds "areDataWiped" (Boolean) for the logout states and "session" for SESSION_CHANGED.
 */
class UserStateData(val state: State, shouldHandleAsync: Boolean, data: Data) :
    BaseData(shouldHandleAsync, data) {

    /**
     * Printed by StateNotifier when an observer throws, so the data's own toString appears in that
     * log line.
     */
    override fun toString(): String = "UserStateData(state=$state, data=$data)"
}
