package com.moengage.core.internal.notifier.action

/**
 * Told of each action tracked for the SDK instance it is registered with.
 */
interface ActionObserver {
    /**
     * A throw is logged, and later observers still run.
     */
    fun onAction(data: ActionData)
}
