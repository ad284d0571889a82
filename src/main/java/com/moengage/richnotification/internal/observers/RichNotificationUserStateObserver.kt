package com.moengage.richnotification.internal.observers

import android.content.Context
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.state.State
import com.moengage.core.internal.notifier.state.UserStateData
import com.moengage.core.internal.notifier.state.UserStateObserver
import com.moengage.richnotification.internal.handleLogout

/**
 * Provides lifecycle state observation for the Rich Notification SDK instance.
 *
 * Ensures that resources are cleaned up on logout.
 *
 * @param context Context.
 * @param sdkInstance Current SDK instance.
 */
internal class RichNotificationUserStateObserver(
    private val context: Context,
    private val sdkInstance: SdkInstance,
) : UserStateObserver {

    private val tag = "RichPush_5.1.2_RichNotificationUserStateObserver"

    /**
     * Responds to user state change events.
     *
     * On logout started, performs appropriate cleanup by delegating to [handleLogout].
     * All exceptions are logged but suppressed.
     */
    override fun onStateChange(data: UserStateData) {
        // Any failure in logging or logout cleanup is caught here, so a throwing handler never
        // reaches the caller that dispatches state changes.
        try {
            sdkInstance.logger.log { "$tag onStateChange() : $data" }
            when (data.state) {
                // Cleanup runs only on LOGOUT_STARTED; every other state is ignored.
                State.LOGOUT_STARTED -> handleLogout(context, sdkInstance)
                else -> {
                    // no-op: no action needed for other states
                }
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag onStateChange() : " }
        }
    }

}
