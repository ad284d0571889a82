package com.moengage.inapp.internal.model

/**
 * A campaign as the meta sync stores it: [payload] is the server's JSON.
 */
data class CampaignEntity(val campaignId: String, val payload: String)
