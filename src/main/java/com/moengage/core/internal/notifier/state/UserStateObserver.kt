package com.moengage.core.internal.notifier.state

/**
 * Told of each change of the user's state for the SDK instance it is registered with.
 */
interface UserStateObserver {
    /**
     * A throw is logged, and later observers still run.
     */
    fun onStateChange(data: UserStateData)
}
