/*
 * Records, per campaign id, each time a campaign failed a display check: each failure adds a UTC
 * timestamp under its reason in that campaign's CampaignStats. Recording and reading are
 * synchronized on the logger, so concurrent checks do not interleave their map changes.
 */
package com.moengage.inapp.internal

import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.currentMillis
import com.moengage.core.internal.utils.isoStringFromSeconds
import com.moengage.inapp.internal.model.CampaignPayload
import com.moengage.inapp.internal.model.CampaignStats
import com.moengage.inapp.internal.model.enums.EvaluationStatusCode

/**
 * Per campaign, why and when it was not shown (reason → times).
 */
internal class DeliveryLogger(private val sdkInstance: SdkInstance) {

    private val stats = mutableMapOf<String, CampaignStats>()

    fun logImpressionStageFailure(payload: CampaignPayload, statusCode: EvaluationStatusCode) {
        // For status GLOBAL_DELAY the reason key is "IMP_GLOBAL_DELAY".
        updateStatForCampaign(payload, "IMP_${statusCode.name}")
    }

    @Synchronized
    fun updateStatForCampaign(payload: CampaignPayload, reason: String) {
        sdkInstance.logger.log { "InApp_DeliveryLogger updateStatForCampaign() : ${payload.campaignId} $reason" }
        // Times are cut to whole seconds, so two failures within one second add two equal strings.
        stats.getOrPut(payload.campaignId) { CampaignStats() }.reasons
            .getOrPut(reason) { mutableListOf() }.add(isoStringFromSeconds(currentMillis() / 1000))
    }

    @Synchronized
    fun getStats(campaignId: String): CampaignStats? = stats[campaignId]
}
