/*
 * Holds a fetched batch, made up of a limit, the campaign payloads and the per-campaign errors,
 * and compares batches by value over all three fields.
 */
package com.moengage.inapp.internal.model

import androidx.annotation.RestrictTo

/**
 * For internal use only.
 *
 *  @suppress
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class CampaignsPayload(
    val limit: Int,
    val campaigns: List<CampaignPayload>,
    val errorCampaigns: List<CampaignErrorMeta>,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CampaignsPayload) return false

        if (limit != other.limit) return false
        // List equality is element-wise and depends on order, so the same campaigns in a different
        // order are unequal.
        if (campaigns != other.campaigns) return false
        // Each error is compared with CampaignErrorMeta.equals, which also compares messages.
        if (errorCampaigns != other.errorCampaigns) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from the limit and folds in both lists with a multiplier of 31, matching the
        // fields that equals compares.
        var result = limit.hashCode()
        result = 31 * result + campaigns.hashCode()
        result = 31 * result + errorCampaigns.hashCode()
        return result
    }

    override fun toString(): String {
        return "CampaignsPayload(limit=$limit, campaigns=$campaigns, errorCampaigns=$errorCampaigns)"
    }
}
