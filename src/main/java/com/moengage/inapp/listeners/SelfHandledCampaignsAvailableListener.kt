package com.moengage.inapp.listeners

import com.moengage.inapp.model.SelfHandledCampaignsData

/**
 * Answers a request for every self-handled campaign that can be shown.
 */
interface SelfHandledCampaignsAvailableListener {
    /**
     * Called on the main thread, with an empty list when no campaign can be shown.
     */
    fun onCampaignsAvailable(data: SelfHandledCampaignsData)
}
