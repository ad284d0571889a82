/*
 * Hands each tracked event or user attribute to every registered observer, one after another on
 * the caller's thread, wrapped in an ActionData whose async flag is false. Observers can be added
 * or removed at any time without a lock.
 */
package com.moengage.core.internal.notifier.action

import com.moengage.core.LogLevel
import com.moengage.core.internal.collection.impl.DataMapImpl
import com.moengage.core.internal.model.Attribute
import com.moengage.core.internal.model.Event
import com.moengage.core.internal.model.SdkInstance
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Passes an SDK instance's tracked actions to its observers; one observer that throws does not
 * stop the others.
 */
class ActionNotifier(private val sdkInstance: SdkInstance) {

    private val tag = "Core_ActionNotifier"

    /**
     * The copy-on-write set ignores a second add of the same observer and lets notify walk a
     * snapshot while the set changes.
     */
    private val observers = CopyOnWriteArraySet<ActionObserver>()

    fun addObserver(observer: ActionObserver) {
        observers.add(observer)
    }

    fun removeObserver(observer: ActionObserver) {
        observers.remove(observer)
    }

    fun onEventTracked(event: Event) {
        notify(ActionData(Action.EVENT_TRACKED, false, DataMapImpl(mapOf("event" to event))))
    }

    fun onUserAttributeTracked(attribute: Attribute) {
        notify(ActionData(Action.USER_ATTRIBUTE_TRACKED, false, DataMapImpl(mapOf("attribute" to attribute))))
    }

    private fun notify(data: ActionData) {
        for (observer in observers) {
            try {
                observer.onAction(data)
            } catch (t: Throwable) {
                // The log line carries the throwable's stack trace and the data's toString.
                sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag notify() : $data" }
            }
        }
    }
}
