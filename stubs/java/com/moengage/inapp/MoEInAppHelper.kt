/*
 * Stand-in for the in-app module's front door until the in-app module is built: it records the
 * calls and answers self-handled campaign requests from the marketing server stand-in's data.
 */
package com.moengage.inapp

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.remote.MarketingServer
import org.json.JSONArray
import org.json.JSONObject

object MoEInAppHelper {

    val calls: MutableList<String> = mutableListOf()

    fun onOrientationChanged() {
        calls.add("orientation changed")
    }

    fun setInAppContext(sdkInstance: SdkInstance, contexts: Set<String>) {
        calls.add("contexts: $contexts")
    }

    fun showInApp(sdkInstance: SdkInstance) {
        calls.add("show in-app")
    }

    fun showNudge(context: Context, sdkInstance: SdkInstance, data: JSONObject) {
        calls.add("show nudge: $data")
    }

    fun getSelfHandledInApps(context: Context, sdkInstance: SdkInstance, callback: (JSONArray) -> Unit) {
        callback(JSONArray(selfHandled(sdkInstance)))
    }

    fun getSelfHandledInApp(context: Context, sdkInstance: SdkInstance, callback: (JSONObject) -> Unit) {
        callback(selfHandled(sdkInstance).firstOrNull() ?: JSONObject())
    }

    private fun selfHandled(sdkInstance: SdkInstance) =
        MarketingServer.getCampaigns(sdkInstance.instanceMeta.instanceId)
            .filter { it.optString("inAppType") == "SELF_HANDLED" }
}
