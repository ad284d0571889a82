/*
 * Each on-method wraps one State, its async flag and any payload in a UserStateData and hands it
 * to notify, which calls every registered observer in turn on the caller's thread. The set is
 * copy-on-write, so observers may register or leave during a round without a lock, and repeats are
 * ignored. An observer that throws is logged at ERROR with the data, and the round goes on.
 */
package com.moengage.core.internal.notifier.state

import com.moengage.core.LogLevel
import com.moengage.core.internal.collection.impl.DataMapImpl
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.analytics.UserSession
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Passes an SDK instance's user-state changes to its observers. Only LOGOUT_STARTED must be
 * handled before the call returns (the user's data is wiped right after it); the others are
 * marked for asynchronous handling.
 */
class StateNotifier(private val sdkInstance: SdkInstance) {

    private val tag = "Core_StateNotifier"

    private val observers = CopyOnWriteArraySet<UserStateObserver>()

    fun addObserver(observer: UserStateObserver) {
        observers.add(observer)
    }

    fun removeObserver(observer: UserStateObserver) {
        observers.remove(observer)
    }

    fun onLogoutStarted(areDataWiped: Boolean) {
        notify(UserStateData(State.LOGOUT_STARTED, false, DataMapImpl(mapOf("areDataWiped" to areDataWiped))))
    }

    fun onLogoutCompleted(areDataWiped: Boolean) {
        notify(UserStateData(State.LOGOUT_COMPLETED, true, DataMapImpl(mapOf("areDataWiped" to areDataWiped))))
    }

    fun onUserDeletion() {
        notify(UserStateData(State.USER_DELETED, true, DataMapImpl()))
    }

    fun onUserRegistered() {
        notify(UserStateData(State.USER_REGISTERED, true, DataMapImpl()))
    }

    fun onUserUnRegistered() {
        notify(UserStateData(State.USER_UNREGISTERED, true, DataMapImpl()))
    }

    fun onSessionChanged(session: UserSession) {
        notify(UserStateData(State.SESSION_CHANGED, true, DataMapImpl(mapOf("session" to session))))
    }

    private fun notify(data: UserStateData) {
        for (observer in observers) {
            // Observers are called in the order they were first added, since the copy-on-write set
            // keeps insertion order.
            try {
                observer.onStateChange(data)
            } catch (t: Throwable) {
                // The message closure builds its text from the data's toString, which names the
                // state and the payload.
                sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag notify() : $data" }
            }
        }
    }
}
