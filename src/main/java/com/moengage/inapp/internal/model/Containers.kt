package com.moengage.inapp.internal.model

import com.moengage.inapp.internal.model.enums.InAppType
import com.moengage.inapp.internal.model.enums.ViewType
import com.moengage.inapp.internal.model.style.InAppStyle
import com.moengage.inapp.model.CampaignContext
import com.moengage.inapp.model.enums.InAppPosition

/**
 * [content] is the url of the image, GIF or video.
 */
data class InAppComponent(val content: String?, val style: InAppStyle)

/**
 * For images and GIFs, ViewEngine casts the component's style to ImageStyle.
 */
data class InAppWidget(val id: Int, val viewType: ViewType, val component: InAppComponent)

data class InAppContainer(val id: Int, val style: InAppStyle, val widgets: List<InAppWidget>)

/**
 * A campaign as it is to be shown.
 */
abstract class CampaignPayload(
    val campaignId: String,
    val campaignName: String,
    val campaignContext: CampaignContext,
    val inAppType: InAppType
) {
    /**
     * Prints only the id and name, so the context and containers stay out of logs.
     */
    override fun toString(): String = "${javaClass.simpleName}(campaignId=$campaignId, campaignName=$campaignName)"
}

/**
 * A nudge the SDK builds: its container of widgets, at [position].
 */
class NativeCampaignPayload(
    campaignId: String,
    campaignName: String,
    campaignContext: CampaignContext,
    val primaryContainer: InAppContainer,
    val position: InAppPosition
) : CampaignPayload(campaignId, campaignName, campaignContext, InAppType.NATIVE)

class SelfHandledCampaignPayload(
    campaignId: String,
    campaignName: String,
    campaignContext: CampaignContext,
    val customPayload: String,
    val dismissInterval: Long
) : CampaignPayload(campaignId, campaignName, campaignContext, InAppType.SELF_HANDLED)
