/*
 * Routes tracked actions and user-state changes to per-SDK-instance notifiers, so observers only
 * hear about their own instance. Two maps keyed by instance id hold one ActionNotifier and one
 * StateNotifier per instance, each created lazily on first use by any method. Observer add and
 * remove calls and the internal callbacks all go through the same lookup, so an observer added
 * before or after the first callback lands on the same notifier. Each callback logs first, then
 * forwards.
 */
package com.moengage.core.internal.notifier

import com.moengage.core.internal.model.Attribute
import com.moengage.core.internal.model.Event
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.analytics.UserSession
import com.moengage.core.internal.notifier.action.ActionNotifier
import com.moengage.core.internal.notifier.action.ActionObserver
import com.moengage.core.internal.notifier.state.StateNotifier
import com.moengage.core.internal.notifier.state.UserStateObserver

internal object Notifier {

    private const val TAG = "Core_Notifier"

    /**
     * One ActionNotifier per instance id; the map also serves as its own lock when entries are
     * added.
     */
    private val actionNotifiers = mutableMapOf<String, ActionNotifier>()

    private val stateNotifiers = mutableMapOf<String, StateNotifier>()

    /**
     * Reads the map without a lock first for the common hit; on a miss it locks the map and uses
     * getOrPut, so two threads missing at once still end with a single notifier per instance id.
     * The return inside synchronized exits the whole function, since synchronized is inline.
     */
    private fun getActionNotifierForInstance(sdkInstance: SdkInstance): ActionNotifier {
        return actionNotifiers[sdkInstance.instanceMeta.instanceId] ?: synchronized(
            actionNotifiers
        ) {
            return actionNotifiers.getOrPut(sdkInstance.instanceMeta.instanceId) {
                ActionNotifier(sdkInstance)
            }
        }
    }

    /**
     * Same lazy, locked creation as the action lookup, on the separate state map and its own lock.
     */
    private fun getStateNotifierForInstance(sdkInstance: SdkInstance): StateNotifier {
        return stateNotifiers[sdkInstance.instanceMeta.instanceId] ?: synchronized(stateNotifiers) {
            return stateNotifiers.getOrPut(sdkInstance.instanceMeta.instanceId) {
                StateNotifier(sdkInstance)
            }
        }
    }

    /**
     * May create the instance's notifier if none exists yet, so observers can register before any
     * event is tracked.
     */
    fun addActionObserver(sdkInstance: SdkInstance, observer: ActionObserver) {
        getActionNotifierForInstance(sdkInstance).addObserver(observer)
    }

    fun removeActionObserver(sdkInstance: SdkInstance, observer: ActionObserver) {
        getActionNotifierForInstance(sdkInstance).removeObserver(observer)
    }

    internal fun onEventTracked(sdkInstance: SdkInstance, event: Event) {
        sdkInstance.logger.log(message = { "$TAG onEventTracked() : Even: $event" })
        getActionNotifierForInstance(sdkInstance).onEventTracked(event)
    }

    internal fun onUserAttributeTracked(sdkInstance: SdkInstance, attribute: Attribute) {
        sdkInstance.logger.log(message = { "$TAG onUserAttributeTracked() : $attribute" })
        getActionNotifierForInstance(sdkInstance).onUserAttributeTracked(attribute)
    }

    fun addUserStateObserver(sdkInstance: SdkInstance, observer: UserStateObserver) {
        getStateNotifierForInstance(sdkInstance).addObserver(observer)
    }

    fun removeStateObserver(sdkInstance: SdkInstance, observer: UserStateObserver) {
        getStateNotifierForInstance(sdkInstance).removeObserver(observer)
    }

    /**
     * The wipe flag passes through unchanged; logout start and completion go to the same state
     * notifier, so the caller decides their order.
     */
    internal fun onLogoutStarted(sdkInstance: SdkInstance, areDataWiped: Boolean) {
        sdkInstance.logger.log(message = { "$TAG onLogoutStarted() : " })
        getStateNotifierForInstance(sdkInstance).onLogoutStarted(areDataWiped)
    }

    internal fun onLogoutCompleted(sdkInstance: SdkInstance, areDataWiped: Boolean) {
        sdkInstance.logger.log(message = { "$TAG onLogoutCompleted() : " })
        getStateNotifierForInstance(sdkInstance).onLogoutCompleted(areDataWiped)
    }

    internal fun onUserDeleted(sdkInstance: SdkInstance) {
        sdkInstance.logger.log(message = { "$TAG onUserDeleted() : " })
        getStateNotifierForInstance(sdkInstance).onUserDeletion()
    }

    internal fun onUserRegistered(sdkInstance: SdkInstance) {
        sdkInstance.logger.log(message = { "$TAG onUserRegistered() : " })
        getStateNotifierForInstance(sdkInstance).onUserRegistered()
    }

    internal fun onUserUnRegistered(sdkInstance: SdkInstance) {
        sdkInstance.logger.log(message = { "$TAG onUserUnRegistered() : " })
        getStateNotifierForInstance(sdkInstance).onUserUnRegistered()
    }

    internal fun onSessionChanged(sdkInstance: SdkInstance, session: UserSession) {
        sdkInstance.logger.log(message = { "$TAG onSessionChanged() : Session: $session" })
        getStateNotifierForInstance(sdkInstance).onSessionChanged(session)
    }

}
