/*
 * Serializable background-sync flag, kept private, so outside code sees it only through
 * serialization or toString.
 */
package com.moengage.core.config

import kotlinx.serialization.Serializable

@Serializable
class RttConfig(private val isBackgroundSyncEnabled: Boolean) {
    override fun toString(): String =
        "(isBackgroundSyncEnabled=$isBackgroundSyncEnabled)"

    companion object {
        /**
         * The default turns background sync on.
         */
        fun defaultConfig(): RttConfig {
            return RttConfig(isBackgroundSyncEnabled = true)
        }
    }
}
