/*
 * Wraps a mutable map from a key to a list of reason strings, and compares instances by the map's
 * contents.
 */
package com.moengage.inapp.internal.model

import androidx.annotation.RestrictTo

/**
 * For internal use only.
 *
 *  @suppress
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class CampaignStats(
    val reasons: MutableMap<String, MutableList<String>> = mutableMapOf()
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CampaignStats) return false

        // Map equality compares entries by content, not by identity.
        if (reasons != other.reasons) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash tracks the map's current contents, so it changes when reasons are added.
        return reasons.hashCode()
    }

    override fun toString(): String {
        return "CampaignStats(reasons=$reasons)"
    }
}
