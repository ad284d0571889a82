/*
 * Maps a campaign payload to the config meta for its SDK instance: a native nudge payload yields a
 * NudgeConfigMeta that also carries its position, and any other payload yields the plain base
 * meta.
 */
package com.moengage.inapp.internal

import com.moengage.core.internal.model.SdkInstance
import com.moengage.inapp.internal.model.CampaignPayload
import com.moengage.inapp.internal.model.NativeCampaignPayload
import com.moengage.inapp.internal.model.configmeta.InAppConfigMeta
import com.moengage.inapp.internal.model.configmeta.NudgeConfigMeta

internal fun CampaignPayload.toInAppConfigMeta(sdkInstance: SdkInstance): InAppConfigMeta {
    val instanceId = sdkInstance.instanceMeta.instanceId
    return if (this is NativeCampaignPayload) {
        NudgeConfigMeta(instanceId, campaignId, position)
    } else {
        InAppConfigMeta(instanceId, campaignId)
    }
}
