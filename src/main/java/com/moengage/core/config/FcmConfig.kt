/*
 * Serializable flag for FCM token registration, whose default turns registration on.
 */
package com.moengage.core.config

import kotlinx.serialization.Serializable

@Serializable
class FcmConfig(val isRegistrationEnabled: Boolean) {
    override fun toString(): String {
        // Prints only the flag in parentheses, without the class name.
        return "(isRegistrationEnabled=$isRegistrationEnabled)"
    }

    companion object {
        fun defaultConfig(): FcmConfig {
            return FcmConfig(isRegistrationEnabled = true)
        }
    }
}
