package com.moengage.inapp.internal.model.configmeta

import com.moengage.inapp.model.enums.InAppPosition

/**
 * What the view handler needs to know of a shown in-app.
 */
open class InAppConfigMeta(val instanceId: String, val campaignId: String) {
    /**
     * Only the ids appear in the text, which is what dismissInApp() logs.
     */
    override fun toString(): String = "${javaClass.simpleName}(instanceId=$instanceId, campaignId=$campaignId)"
}

class NudgeConfigMeta(instanceId: String, campaignId: String, val position: InAppPosition) :
    InAppConfigMeta(instanceId, campaignId)
