package com.moengage.inapp.model

import com.moengage.core.internal.model.AccountMeta
import com.moengage.inapp.internal.model.meta.Rules

/**
 * Key-value pairs the campaign was set up with on the dashboard.
 */
data class CampaignContext(val attributes: Map<String, Any>)

/**
 * A campaign's identity as given to the app, with its dashboard context.
 */
data class CampaignData(
    val campaignId: String,
    val campaignName: String,
    val campaignContext: CampaignContext
)

/**
 * A campaign the app shows itself: [campaignPayload] is the dashboard's custom payload.
 */
data class SelfHandledCampaign(
    val campaignPayload: String,
    val dismissIntervalInSeconds: Long,
    val rules: Rules
)

/**
 * Everything the app needs to show one self-handled campaign and to know its account.
 */
data class SelfHandledCampaignData(
    val campaignData: CampaignData,
    val accountMeta: AccountMeta,
    val selfHandledCampaign: SelfHandledCampaign
)

/**
 * One account's self-handled campaigns, empty when none can be shown.
 */
data class SelfHandledCampaignsData(
    val accountMeta: AccountMeta,
    val campaigns: List<SelfHandledCampaignData>
)
