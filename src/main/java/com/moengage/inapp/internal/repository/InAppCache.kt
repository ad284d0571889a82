/*
 * Holds one SDK instance's in-app state in memory: the app's context set, the ids of nudges being
 * built, and a map from activity name to the nudge ids shown there. The processing and visible
 * collections are guarded by the instance lock, and their getters return copies, so callers never
 * see later changes. The context set is swapped whole rather than locked.
 */
package com.moengage.inapp.internal.repository

/**
 * An SDK instance's in-app state in memory: the contexts the app set, and the nudges being built
 * (processing) or shown (visible, per activity).
 */
class InAppCache {

    private var inAppContext: Set<String> = emptySet()
    private val processingCampaigns = mutableSetOf<String>()
    private val visibleCampaigns = mutableMapOf<String, MutableSet<String>>()

    fun getInAppContext(): Set<String> = inAppContext

    fun setInAppContext(contexts: Set<String>) {
        inAppContext = contexts.toSet()
    }

    @Synchronized
    fun getProcessingCampaigns(): Set<String> = processingCampaigns.toSet()

    @Synchronized
    fun addProcessingNonIntrusiveNudge(campaignId: String) {
        processingCampaigns.add(campaignId)
    }

    @Synchronized
    fun removeProcessingNonIntrusiveNudge(campaignId: String) {
        processingCampaigns.remove(campaignId)
    }

    @Synchronized
    fun getVisibleCampaigns(): Map<String, Set<String>> = visibleCampaigns.mapValues { it.value.toSet() }

    @Synchronized
    fun addVisibleNonIntrusiveNudge(campaignId: String, activityName: String) {
        // The first nudge for an activity creates its set, and adding the same id twice keeps one
        // entry.
        visibleCampaigns.getOrPut(activityName) { mutableSetOf() }.add(campaignId)
    }

    @Synchronized
    fun removeVisibleNonIntrusiveNudge(campaignId: String, activityName: String) {
        visibleCampaigns[activityName]?.remove(campaignId)
    }
}
