/*
 * Stand-in for the marketing server (it can't be had here): a plain in-memory class that keeps,
 * per app id, the registered devices, the identified users, the in-app campaigns put on it (as
 * the dashboard would) and the campaign statuses reported to it.
 */
package com.moengage.core.internal.remote

import com.moengage.core.internal.model.IntegrationMeta
import org.json.JSONObject

object MarketingServer {

    private val devices = mutableMapOf<String, IntegrationMeta>()
    private val users = mutableMapOf<String, MutableSet<String>>()
    private val campaigns = mutableMapOf<String, MutableList<JSONObject>>()
    val campaignStatuses: MutableList<String> = mutableListOf()

    @Synchronized
    fun registerDevice(appId: String, integrationMeta: IntegrationMeta): Boolean {
        devices[appId] = integrationMeta
        return true
    }

    @Synchronized
    fun identifyUser(appId: String, uniqueId: String) {
        users.getOrPut(appId) { mutableSetOf() }.add(uniqueId)
    }

    /**
     * False when the server knows no such user.
     */
    @Synchronized
    fun deleteUser(appId: String, uniqueId: String): Boolean = users[appId]?.remove(uniqueId) ?: false

    @Synchronized
    fun addCampaign(appId: String, campaign: JSONObject) {
        campaigns.getOrPut(appId) { mutableListOf() }.add(campaign)
    }

    /**
     * The campaigns the in-app meta sync would fetch for [appId].
     */
    @Synchronized
    fun getCampaigns(appId: String): List<JSONObject> = campaigns[appId]?.toList() ?: emptyList()

    @Synchronized
    fun reportCampaignStatus(appId: String, campaignId: String, status: String) {
        campaignStatuses.add("$appId/$campaignId: $status")
    }
}
