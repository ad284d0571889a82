/*
 * Decides whether one campaign may show now and returns the first rule it fails as its status, or
 * SUCCESS; the result is logged before it is returned. Only the first failure is reported, so a
 * campaign wrong on both screen and orientation reports INVALID_SCREEN.
 */
package com.moengage.inapp.internal

import com.moengage.core.internal.model.SdkInstance
import com.moengage.inapp.internal.model.InAppGlobalState
import com.moengage.inapp.internal.model.enums.EvaluationStatusCode
import com.moengage.inapp.internal.model.meta.InAppCampaign

/**
 * The display rules: the campaign's screen, its contexts, the screen orientation and the global
 * delay since the last in-app, checked in that order.
 */
internal class Evaluator(private val sdkInstance: SdkInstance) {

    @Suppress("UNUSED_PARAMETER")
    fun isCampaignEligibleForDisplay(
        campaign: InAppCampaign,
        context: Set<String>,
        activity: String,
        inAppState: InAppGlobalState,
        orientation: Int,
        isNotificationPermissionGranted: Boolean
    ): EvaluationStatusCode {
        val rules = campaign.campaignMeta.displayControl.rules
        val status = when {
            // A campaign with no screen name passes this rule on every screen.
            rules.screenName != null && rules.screenName != activity -> EvaluationStatusCode.INVALID_SCREEN
            !isCampaignValidInContext(sdkInstance, context, rules.contexts) -> EvaluationStatusCode.INVALID_CONTEXT
            !canShowInAppInCurrentOrientation(orientation, campaign.campaignMeta.supportedOrientations) ->
                EvaluationStatusCode.INVALID_ORIENTATION
            // Example: last shown at 1000, delay 60 and device time 1050 give 1060 > 1050, so
            // GLOBAL_DELAY; at 1060 the rule passes.
            inAppState.lastShowTime + inAppState.globalDelay > inAppState.currentDeviceTime ->
                EvaluationStatusCode.GLOBAL_DELAY
            else -> EvaluationStatusCode.SUCCESS
        }
        sdkInstance.logger.log {
            "InApp_Evaluator isCampaignEligibleForDisplay() : ${campaign.campaignMeta.campaignId} $status"
        }
        return status
    }
}
