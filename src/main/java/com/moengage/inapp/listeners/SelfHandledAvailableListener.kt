package com.moengage.inapp.listeners

import com.moengage.inapp.model.SelfHandledCampaignData

/**
 * Answers a request for one self-handled campaign.
 */
interface SelfHandledAvailableListener {
    /**
     * Called on the main thread; null when no self-handled campaign can be shown.
     */
    fun onSelfHandledAvailable(data: SelfHandledCampaignData?)
}
