/*
 * Stand-in for the marketing server (it can't be had here): a plain in-memory class that keeps,
 * per app id, the registered devices, the identified users, the in-app campaigns put on it (as
 * the dashboard would) and the campaign statuses reported to it; and, as the media CDN, the files
 * put on it by url.
 */
package com.moengage.core.internal.remote

import com.moengage.core.internal.model.IntegrationMeta
import org.json.JSONArray
import org.json.JSONObject

object MarketingServer {

    private val devices = mutableMapOf<String, IntegrationMeta>()
    private val users = mutableMapOf<String, MutableSet<String>>()
    private val campaigns = mutableMapOf<String, MutableList<JSONObject>>()
    private val media = mutableMapOf<String, ByteArray>()
    private val campaignStatuses = mutableMapOf<String, MutableList<String>>()

    @Synchronized
    fun registerDevice(appId: String, integrationMeta: IntegrationMeta) {
        devices[appId] = integrationMeta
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
     * The in-app meta sync's answer for [appId]: {"campaigns": [...]}.
     */
    @Synchronized
    fun getInAppMeta(appId: String): JSONObject =
        JSONObject().put("campaigns", JSONArray(campaigns[appId] ?: emptyList<JSONObject>()))

    @Synchronized
    fun putMedia(url: String, bytes: ByteArray) {
        media[url] = bytes
    }

    /**
     * Null for a url the CDN doesn't have.
     */
    @Synchronized
    fun getMedia(url: String): ByteArray? = media[url]

    @Synchronized
    fun reportCampaignStatus(appId: String, campaignId: String, status: String) {
        campaignStatuses.getOrPut("$appId/$campaignId") { mutableListOf() }.add(status)
    }
}
