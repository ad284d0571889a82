/*
 * Serializable flag for Push Kit token registration; unlike the FCM default, this default leaves
 * registration off.
 */
package com.moengage.core.config

import kotlinx.serialization.Serializable

@Serializable
class PushKitConfig(val isRegistrationEnabled: Boolean) {

    override fun toString(): String {
        // The printed label is isTokenRegistrationEnabled, not the property's own name.
        return "(isTokenRegistrationEnabled=$isRegistrationEnabled)"
    }

    companion object {
        fun defaultConfig(): PushKitConfig {
            return PushKitConfig(isRegistrationEnabled = false)
        }
    }
}
