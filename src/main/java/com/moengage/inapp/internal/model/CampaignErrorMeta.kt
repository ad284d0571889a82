/*
 * Holds one campaign's error details, with equality, hashing and text output hand-written over all
 * four fields.
 */
package com.moengage.inapp.internal.model

import androidx.annotation.RestrictTo

/**
 * For internal use only.
 *
 *  @suppress
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class CampaignErrorMeta(
    val campaignId: String,
    private val message: String,
    val code: String,
    val status: Int,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CampaignErrorMeta) return false

        if (campaignId != other.campaignId) return false
        // The private message takes part in equality, so two errors that differ only in their
        // message are unequal.
        if (message != other.message) return false
        if (code != other.code) return false
        if (status != other.status) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the same four fields that equals compares, combining them with a multiplier of 31
        // so the hash stays consistent with equality.
        var result = campaignId.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + code.hashCode()
        result = 31 * result + status.hashCode()
        return result
    }

    override fun toString(): String {
        // The output includes the private message field.
        return "CampaignErrorMeta(campaignId=$campaignId, message=$message, code=$code, status=$status)"
    }
}
