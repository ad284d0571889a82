package com.moengage.inapp.internal.model.meta

import com.moengage.inapp.internal.model.enums.InAppType
import com.moengage.inapp.internal.model.enums.ScreenOrientation
import com.moengage.inapp.model.enums.InAppPosition

/**
 * Where a campaign may show: only on [screenName] (any screen when null) and, when [contexts]
 * is not empty, only while the app has set one of them.
 */
data class Rules(val screenName: String?, val contexts: Set<String>)

/**
 * [delay] in seconds before the campaign shows, -1 for none.
 */
data class DisplayControl(val delay: Long, val rules: Rules)

/**
 * position is null for campaigns that are not nudges; showNudge() requires it to be non-null for
 * NATIVE ones.
 */
data class CampaignMeta(
    val campaignId: String,
    val campaignName: String,
    val inAppType: InAppType,
    val position: InAppPosition?,
    val displayControl: DisplayControl,
    val supportedOrientations: Set<ScreenOrientation>
)

/**
 * A campaign of the meta sync, with the rules that decide whether it may show.
 */
data class InAppCampaign(val campaignMeta: CampaignMeta)
