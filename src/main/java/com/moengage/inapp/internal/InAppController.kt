/*
 * Drives in-app display for one SDK instance. Both showNudge and the self-handled getters start
 * with prepare, which keeps syncing meta until one sync succeeds and then asks whether in-apps may
 * show at all. Campaigns are then re-read from the instance repository, filtered by type and put
 * through the display rules. A chosen nudge is marked as processing in the cache and the module
 * manager and posted to the main thread. There ViewEngine builds it and viewHandler attaches it,
 * which marks it visible. The processing mark is cleared whether the build succeeds, fails, or the
 * activity is gone.
 */
package com.moengage.inapp.internal

import android.app.Activity
import android.content.Context
import com.moengage.core.LogLevel
import com.moengage.core.Properties
import com.moengage.core.internal.global.GlobalResources
import com.moengage.core.internal.model.Event
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.Notifier
import com.moengage.core.internal.utils.currentMillis
import com.moengage.inapp.internal.engine.ViewEngine
import com.moengage.inapp.internal.model.NativeCampaignPayload
import com.moengage.inapp.internal.model.SelfHandledCampaignPayload
import com.moengage.inapp.internal.model.enums.InAppType
import com.moengage.inapp.internal.model.meta.InAppCampaign
import com.moengage.inapp.internal.repository.PayloadMapper
import com.moengage.inapp.listeners.SelfHandledAvailableListener
import com.moengage.inapp.listeners.SelfHandledCampaignsAvailableListener
import com.moengage.inapp.model.enums.InAppPosition
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * An SDK instance's in-app flow: the meta sync with the marketing server, the choice of a
 * campaign by the display rules, and the nudge's build and attach.
 */
internal class InAppController(private val sdkInstance: SdkInstance) {

    private val tag = "InApp_InAppController"

    private val mapper = PayloadMapper()

    /**
     * Written by syncMeta and read by prepare, possibly on different threads. Once it is true,
     * prepare never syncs again for this controller.
     */
    @Volatile
    var isMetaSyncSuccessful = false
        private set

    val viewHandler = ViewHandler(sdkInstance)

    fun syncMeta(context: Context) {
        // A thrown error counts as a failed sync, so the next prepare call tries again instead of
        // the error reaching the caller.
        isMetaSyncSuccessful = try {
            InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance).syncMeta()
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag syncMeta() : " }
            false
        }
    }

    /**
     * Shows the first nudge for [position] (any position for ANY) whose position is free on the
     * activity and which the display rules allow; it is built and attached on the main thread,
     * after its delay if it has one.
     */
    fun showNudge(activity: Activity, position: InAppPosition) {
        val context = activity.applicationContext
        if (!prepare(context)) return
        val activityName = InAppModuleManager.getNotNullCurrentActivityName()
        val cache = InAppInstanceProvider.getCacheForInstance(sdkInstance)
        val nudges = groupNudgesByPosition(campaigns(context, InAppType.NATIVE))
        // For ANY, nudges from every position group are tried, group after group in the map's
        // iteration order.
        val candidates = if (position == InAppPosition.ANY) nudges.values.flatten() else nudges[position].orEmpty()
        for (campaign in candidates) {
            val campaignId = campaign.campaignMeta.campaignId
            // Native campaigns must carry a position, because a null one throws here. A position
            // that is visible or still being built on this activity, or a campaign already
            // processing or visible, is skipped.
            if (InAppModuleManager.isNudgePositionTaken(campaign.campaignMeta.position!!, activityName) ||
                isCampaignProcessing(cache, campaignId) || isCampaignVisible(cache, activityName, campaignId)
            ) continue
            // The stored payload for a native campaign must map to a NativeCampaignPayload, or the
            // cast throws.
            val payload = payload(context, campaignId) as NativeCampaignPayload
            if (!isCampaignEligibleForDisplay(context, sdkInstance, campaign, payload)) continue
            // Marked before the post, so that another showNudge call during the delay sees the
            // campaign and its position as taken and moves on.
            cache.addProcessingNonIntrusiveNudge(campaignId)
            InAppModuleManager.addProcessingNudgePosition(payload.position, activityName)
            // Delay is stored in seconds and posted in milliseconds: a delay of 5 posts after 5000
            // ms. A campaign without a delay posts with 0, which still runs on a later main-loop
            // pass.
            val delay = if (isDelayedInApp(campaign)) campaign.campaignMeta.displayControl.delay * 1000 else 0
            // The pending post holds only a weak reference, so it does not keep a closed activity
            // alive. If the activity is collected, finishing or destroyed, the processing marks
            // are dropped and nothing is shown.
            val activityRef = WeakReference(activity)
            GlobalResources.mainThread.postDelayed({
                val target = activityRef.get()
                if (target == null || target.isFinishing || target.isDestroyed) {
                    removeProcessingNudgeFromCache(sdkInstance, payload.position, payload.campaignId)
                } else {
                    show(target, payload)
                }
            }, delay)
            // At most one nudge is scheduled per call.
            return
        }
        sdkInstance.logger.log { "$tag showNudge() : no nudge to show at $position" }
    }

    private fun show(activity: Activity, payload: NativeCampaignPayload) {
        try {
            val view = ViewEngine(activity, sdkInstance, payload).createInApp()
            // The processing mark is cleared once the view exists, and addNudge then records the
            // position as visible.
            removeProcessingNudgeFromCache(sdkInstance, payload.position, payload.campaignId)
            viewHandler.addNudge(activity, view, payload)
            // Last show time is stored in seconds, the unit the global delay state uses.
            InAppInstanceProvider.getRepositoryForInstance(activity, sdkInstance).updateLastShowTime(currentMillis() / 1000)
            val properties = Properties()
            addAttributesToProperties(properties, payload.campaignId, payload.campaignName, payload.campaignContext)
            Notifier.onEventTracked(sdkInstance, Event(EVENT_IN_APP_SHOWN, JSONObject(properties.attributes)))
        } catch (t: Throwable) {
            // Any failure in building, attaching or tracking lands here. It frees the position and
            // records the "IMP_VIEW_FLR" statistic against the campaign.
            sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag show() : ${payload.campaignId}" }
            removeProcessingNudgeFromCache(sdkInstance, payload.position, payload.campaignId)
            InAppInstanceProvider.getDeliveryLoggerForInstance(sdkInstance).updateStatForCampaign(payload, "IMP_VIEW_FLR")
        }
    }

    fun getSelfHandledInApps(context: Context, listener: SelfHandledCampaignsAvailableListener) {
        if (!prepare(context)) {
            // When in-apps may not show, the listener still gets a callback, with no payloads and
            // a null eligible list.
            onSelfHandledCampaignsAvailable(sdkInstance, emptyList(), null, listener)
            return
        }
        val campaigns = campaigns(context, InAppType.SELF_HANDLED)
        // Payloads are read for every self-handled campaign in order, so payloads[index] belongs
        // to the campaign at the same index while filtering.
        val payloads = campaigns.map { payload(context, it.campaignMeta.campaignId) }
        val eligible = campaigns.filterIndexed { index, campaign ->
            isCampaignEligibleForDisplay(context, sdkInstance, campaign, payloads[index])
        }
        onSelfHandledCampaignsAvailable(sdkInstance, payloads, eligible, listener)
    }

    fun getSelfHandledInApp(context: Context, listener: SelfHandledAvailableListener) {
        val campaign = if (prepare(context)) {
            // The first self-handled campaign that passes the display rules wins. Later ones are
            // never evaluated.
            campaigns(context, InAppType.SELF_HANDLED).firstOrNull {
                isCampaignEligibleForDisplay(context, sdkInstance, it, payload(context, it.campaignMeta.campaignId))
            }
        } else null
        // The winner's payload is read again and must be self-handled. With no winner, both the
        // payload and the campaign passed on are null.
        val payload = campaign?.let { payload(context, it.campaignMeta.campaignId) as SelfHandledCampaignPayload }
        onSelfHandledAvailable(sdkInstance, payload, campaign, listener)
    }

    /**
     * Syncs once, then tells whether in-apps may show at all.
     */
    private fun prepare(context: Context): Boolean {
        if (!isMetaSyncSuccessful) syncMeta(context)
        if (!canShowInApp(context, sdkInstance)) return false
        // The current state is logged only when in-apps may show.
        logCurrentInAppState(context, sdkInstance)
        return true
    }

    /**
     * Each call reads every stored campaign and maps it afresh. Nothing is cached between calls.
     */
    private fun campaigns(context: Context, type: InAppType): List<InAppCampaign> =
        InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance).getCampaigns()
            .map { mapper.campaignEntityToCampaign(it) }
            .filter { it.campaignMeta.inAppType == type }

    /**
     * The id must exist in the repository, or the non-null assertion throws. Ids from campaigns()
     * come from the same repository.
     */
    private fun payload(context: Context, campaignId: String) = mapper.campaignEntityToPayload(
        InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance).getCampaignById(campaignId)!!
    )

    companion object {
        // Name of the event tracked after a nudge is attached.
        const val EVENT_IN_APP_SHOWN = "MOE_IN_APP_SHOWN"
    }
}
