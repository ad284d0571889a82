/*
 * Attaches built nudge views to an activity's content frame and records them as visible, and
 * removes them again on dismiss. Adding must already run on the main thread. Dismissal posts
 * itself there, then clears the cache and position records for the campaign.
 */
package com.moengage.inapp.internal

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.moengage.core.internal.global.GlobalResources
import com.moengage.core.internal.model.SdkInstance
import com.moengage.inapp.internal.model.NativeCampaignPayload
import com.moengage.inapp.internal.model.configmeta.InAppConfigMeta

/**
 * Puts nudges on the activity's content view and takes them off again.
 */
internal class ViewHandler(private val sdkInstance: SdkInstance) {

    private val tag = "InApp_ViewHandler"

    /**
     * Call on the main thread.
     */
    fun addNudge(activity: Activity, view: View, payload: NativeCampaignPayload) {
        val activityName = activity.javaClass.name
        // The activity's content view must be a FrameLayout, or this throws.
        activity.findViewById<FrameLayout>(android.R.id.content)!!.addView(view)
        InAppInstanceProvider.getCacheForInstance(sdkInstance).addVisibleNonIntrusiveNudge(payload.campaignId, activityName)
        // The position is recorded under the class name of the activity the view was added to.
        InAppModuleManager.addVisibleNudgePosition(payload.position, activityName)
        sdkInstance.logger.log { "$tag addNudge() : ${payload.campaignId} at ${payload.position} on $activityName" }
    }

    fun dismissInApp(context: Context, inAppConfigMeta: InAppConfigMeta, view: View) {
        // Posted to the main thread, so dismissInApp may be called from any thread. The view is
        // removed only if it still has a parent group.
        GlobalResources.mainThread.post {
            (view.parent as? ViewGroup)?.removeView(view)
            removeProcessingAndVisibleNudgeFromCache(
                sdkInstance,
                inAppConfigMeta,
                InAppModuleManager.getNotNullCurrentActivityName()
            )
            sdkInstance.logger.log { "$tag dismissInApp() : $inAppConfigMeta" }
        }
    }
}
