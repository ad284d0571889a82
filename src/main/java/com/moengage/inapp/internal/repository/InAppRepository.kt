package com.moengage.inapp.internal.repository

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.remote.MarketingServer
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.core.internal.utils.currentMillis
import com.moengage.inapp.internal.model.CampaignEntity
import com.moengage.inapp.internal.model.InAppGlobalState
import com.moengage.inapp.internal.model.testinapp.TestInAppMeta

/**
 * The campaigns and settings of the last meta sync with the marketing server, held in memory.
 */
class InAppRepository(private val context: Context, private val sdkInstance: SdkInstance) {

    /**
     * Keyed by campaign id. A linked map keeps the server's order for getCampaigns().
     */
    private val campaigns = linkedMapOf<String, CampaignEntity>()
    private var globalDelay = 0L
    /**
     * Volatile because it is written and read outside the lock that guards campaigns.
     */
    @Volatile
    private var lastShowTime = 0L

    /**
     * The in-app module runs while the SDK is enabled.
     */
    fun isModuleEnabled(): Boolean = CoreUtils.isSdkEnabled(context, sdkInstance)

    /**
     * Now is in seconds, the same unit updateLastShowTime takes.
     */
    fun getGlobalState(): InAppGlobalState = InAppGlobalState(globalDelay, lastShowTime, currentMillis() / 1000)

    fun updateLastShowTime(seconds: Long) {
        lastShowTime = seconds
    }

    /**
     * A test in-app session starts from a test push, which the absent push service would deliver,
     * so there is none here.
     */
    fun getTestInAppMetaData(): TestInAppMeta? = null

    @Synchronized
    fun getCampaignById(campaignId: String): CampaignEntity? = campaigns[campaignId]

    @Synchronized
    fun getCampaigns(): List<CampaignEntity> = campaigns.values.toList()

    /**
     * Replaces the campaigns and the global delay with the server's.
     */
    @Synchronized
    fun syncMeta(): Boolean {
        val meta = MarketingServer.getInAppMeta(sdkInstance.instanceMeta.instanceId)
        // A missing globalDelay means 0.
        globalDelay = meta.optLong("globalDelay", 0)
        // Cleared before parsing. If the meta lacks "campaigns" or an entry lacks "campaignId",
        // the exception leaves the map empty or partly filled.
        campaigns.clear()
        val list = meta.getJSONArray("campaigns")
        for (i in 0 until list.length()) {
            val campaign = list.getJSONObject(i)
            // A repeated campaignId overwrites the earlier entry but keeps the earlier one's place
            // in the order.
            campaigns[campaign.getString("campaignId")] = CampaignEntity(campaign.getString("campaignId"), campaign.toString())
        }
        return true
    }
}
