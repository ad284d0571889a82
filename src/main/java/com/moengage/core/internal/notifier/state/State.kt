package com.moengage.core.internal.notifier.state

/**
 * A new state needs its own StateNotifier method, which is where its async flag is chosen.
 */
enum class State {
    LOGOUT_STARTED,
    LOGOUT_COMPLETED,
    USER_DELETED,
    USER_REGISTERED,
    USER_UNREGISTERED,
    SESSION_CHANGED
}
