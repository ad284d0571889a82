/*
 * Receives each React Native call as a JSON string. handle parses it, reads accountMeta.appId and,
 * unless told not to, checks that an SdkInstance exists for that id. It then runs the method body
 * with the "data" object and logs any error instead of throwing. Tracking calls pass through
 * handleTracking, which also checks the SDK-enabled state and the opt-out preference. deleteUser
 * and getSelfHandledInApps parse the payload themselves and reject their promise instead of
 * logging. initialize must run for an app id before any call that needs its instance; until then
 * those calls are dropped.
 */
package com.moengage.react

import android.content.Context
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.moengage.core.LogLevel
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.UserIdentificationHandler
import com.moengage.core.internal.data.events.ATTRIBUTE_NON_INTERACTIVE
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.Attribute
import com.moengage.core.internal.model.Event
import com.moengage.core.internal.model.IntegrationMeta
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.Notifier
import com.moengage.core.internal.remote.MarketingServer
import com.moengage.inapp.MoEInAppHelper
import com.moengage.inapp.listeners.SelfHandledAvailableListener
import com.moengage.inapp.listeners.SelfHandledCampaignsAvailableListener
import com.moengage.inapp.model.SelfHandledCampaignData
import com.moengage.inapp.model.SelfHandledCampaignsData
import com.moengage.inapp.model.enums.InAppPosition
import com.moengage.plugin.base.mapToJson
import com.moengage.core.internal.storage.StorageProvider
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.core.internal.utils.MoEUtils
import com.moengage.pushbase.MoEPushHelper
import com.moengage.richnotification.internal.observers.RichNotificationUserStateObserver
import org.json.JSONArray
import org.json.JSONObject

/**
 * The React Native module "MoEReactBridge". Every payload is a JSON string
 * `{"accountMeta": {"appId": "..."}, "data": {...}}`; the keys of "data" are named at each
 * method. A call for an app id that was not initialised is logged and dropped.
 */
class MoEReactBridge(private val reactContext: ReactApplicationContext) : NativeMoEngageSpec(reactContext) {

    /**
     * Prefixes log lines and serves as the error code in promise rejections.
     */
    private val tag = "MoEReactBridge"

    /**
     * Reads the application context on every access, so storage and push work never hold an
     * activity.
     */
    private val context: Context get() = reactContext.applicationContext

    /**
     * data: {"integrationVersion"}. Creates the SDK instance, registers the rich-push observer and
     * the device with the marketing server.
     */
    override fun initialize(accId: String) = handle("initialize", accId, needsInstance = false) { appId, data ->
        val isNew = SdkInstanceManager.getInstance(appId) == null
        // isNew is checked before initialise, so the rich-notification observer is added only by
        // the call that created the instance. Calling initialize twice for one app id registers it
        // once.
        val sdkInstance = SdkInstanceManager.initialise(appId)
        if (isNew) {
            Notifier.addUserStateObserver(sdkInstance, RichNotificationUserStateObserver(context, sdkInstance))
        }
        // A missing integrationVersion is sent as an empty string.
        val integrationMeta = IntegrationMeta(INTEGRATION_TYPE, data.optString("integrationVersion", ""))
        if (!CoreUtils.isUserRegistered(context, sdkInstance)) {
            // The registered flag is stored and onUserRegistered fired only after registerDevice
            // returns. If it throws, handle logs the error and neither step happens.
            MarketingServer.registerDevice(appId, integrationMeta)
            preferences(sdkInstance).edit().putBoolean(StorageProvider.KEY_USER_REGISTERED, true).apply()
            Notifier.onUserRegistered(sdkInstance)
        }
    }

    /** data: {"eventName", "eventAttributes": {...}, "isNonInteractive"} */
    override fun trackEvent(accId: String) = handleTracking("trackEvent", accId) { sdkInstance, data ->
        val attributes = data.optJSONObject("eventAttributes") ?: JSONObject()
        // A missing isNonInteractive counts as false. For example {"eventName": "x",
        // "isNonInteractive": true} tracks x with the attributes {ATTRIBUTE_NON_INTERACTIVE:
        // true}.
        if (data.optBoolean("isNonInteractive")) attributes.put(ATTRIBUTE_NON_INTERACTIVE, true)
        // eventName is required. Without it getString throws, and handle logs the call and drops
        // it.
        Notifier.onEventTracked(sdkInstance, Event(data.getString("eventName"), attributes))
    }

    /** data: {"name", "value"}; the name USER_ATTRIBUTE_UNIQUE_ID identifies the user. */
    override fun setUserAttribute(accId: String) = handleTracking("setUserAttribute", accId) { sdkInstance, data ->
        trackUserAttribute(sdkInstance, Attribute(data.getString("name"), data.get("value")))
    }

    /** data: {"alias"}: the user's new unique id. */
    override fun setAlias(accId: String) = handleTracking("setAlias", accId) { sdkInstance, data ->
        trackUserAttribute(sdkInstance, Attribute(USER_ATTRIBUTE_UNIQUE_ID, data.getString("alias")))
    }

    /** data: {"appStatus": "INSTALL" or "UPDATE"}, tracked as an event of that name. */
    override fun setAppStatus(accId: String) = handleTracking("setAppStatus", accId) { sdkInstance, data ->
        Notifier.onEventTracked(sdkInstance, Event(data.getString("appStatus"), JSONObject()))
    }

    override fun logout(accId: String) = handle("logout", accId) { appId, _ ->
        val sdkInstance = SdkInstanceManager.getInstance(appId)!!
        Notifier.onLogoutStarted(sdkInstance, true)
        // Once the unique id is removed, deleteUser finds none and resolves isSuccess false until
        // a new alias or unique-id attribute is stored.
        preferences(sdkInstance).edit().remove(StorageProvider.KEY_UNIQUE_ID).apply()
        Notifier.onLogoutCompleted(sdkInstance, true)
    }

    /** Resolves `{"accountMeta", "data": {"isSuccess"}}`: false when the server knows no such user. */
    override fun deleteUser(platform: String, promise: Promise) {
        // Parses the payload itself instead of going through handle, because every outcome must
        // settle the promise.
        try {
            val payload = JSONObject(platform)
            val appId = appIdOf(payload)
            val sdkInstance = SdkInstanceManager.getInstance(appId)
                ?: return promise.reject(tag, "SDK is not initialised for $appId")
            val preferences = preferences(sdkInstance)
            val uniqueId = preferences.getString(StorageProvider.KEY_UNIQUE_ID, null)
            // The server is called only when a unique id is stored. With no id, isDeleted is
            // false, no request is made and the promise resolves isSuccess false.
            val isDeleted = uniqueId != null && MarketingServer.deleteUser(appId, uniqueId)
            if (isDeleted) {
                // The local id is cleared and onUserDeleted fired only after the server confirms
                // the deletion.
                preferences.edit().remove(StorageProvider.KEY_UNIQUE_ID).apply()
                Notifier.onUserDeleted(sdkInstance)
            }
            // Echoes the request's accountMeta so JS can match the answer to the app id.
            promise.resolve(
                JSONObject().put("accountMeta", payload.getJSONObject("accountMeta"))
                    .put("data", JSONObject().put("isSuccess", isDeleted)).toString()
            )
        } catch (t: Throwable) {
            // A parse error, a missing accountMeta or a server exception all reject with tag as
            // the code.
            promise.reject(tag, t)
        }
    }

    /** data: {"isSdkEnabled"} */
    override fun updateSdkState(accId: String) = handle("updateSdkState", accId) { appId, data ->
        putBoolean(appId, StorageProvider.KEY_SDK_ENABLED, data.getBoolean("isSdkEnabled"))
    }

    /** data: {"shouldOptOut"} */
    override fun optOutDataTracking(accId: String) = handle("optOutDataTracking", accId) { appId, data ->
        putBoolean(appId, StorageProvider.KEY_DATA_TRACKING_OPTED_OUT, data.getBoolean("shouldOptOut"))
    }

    /** data: {"isDeviceIdTrackingEnabled"} */
    override fun deviceIdentifierTrackingStatusUpdate(platform: String) =
        handle("deviceIdentifierTrackingStatusUpdate", platform) { appId, data ->
            putBoolean(appId, StorageProvider.KEY_DEVICE_ID_TRACKING_ENABLED, data.getBoolean("isDeviceIdTrackingEnabled"))
        }

    /**
     * Carries no payload, so it goes to MoEInAppHelper with no app id or instance check.
     */
    override fun onOrientationChanged() {
        MoEInAppHelper.onOrientationChanged()
    }

    /** data: {"contexts": [...]} */
    override fun setAppContext(accId: String) = handle("setAppContext", accId) { appId, data ->
        val contexts = data.getJSONArray("contexts")
        // Duplicate contexts collapse into one through toSet, and an empty array has the same
        // effect as resetAppContext.
        MoEInAppHelper.setInAppContext(instance(appId), (0 until contexts.length()).map { contexts.getString(it) }.toSet())
    }

    /**
     * Clears the contexts by setting an empty set, the same as setAppContext with an empty array.
     */
    override fun resetAppContext(accId: String) = handle("resetAppContext", accId) { appId, _ ->
        MoEInAppHelper.setInAppContext(instance(appId), emptySet())
    }

    override fun showInApp(accId: String) = handle("showInApp", accId) { appId, _ ->
        MoEInAppHelper.showInApp(instance(appId))
    }

    /** data: {"position": "TOP", "BOTTOM", "BOTTOM_LEFT", "BOTTOM_RIGHT" or "ANY" (the default)} */
    override fun showNudge(accId: String) = handle("showNudge", accId) { appId, data ->
        val activity = reactContext.currentActivity
            ?: return@handle Logger.print(LogLevel.ERROR) { "$tag showNudge() : no current activity" }
        // A missing position means ANY. An unknown name throws IllegalArgumentException from
        // valueOf, which handle logs.
        MoEInAppHelper.showNudge(activity, instance(appId), InAppPosition.valueOf(data.optString("position", "ANY")))
    }

    /** Resolves `{"accountMeta", "data": {"campaigns": [...]}}` once the in-app module answers. */
    override fun getSelfHandledInApps(accId: String, promise: Promise) {
        // Parses the payload itself, like deleteUser, so failures reject the promise.
        try {
            val payload = JSONObject(accId)
            val sdkInstance = SdkInstanceManager.getInstance(appIdOf(payload))
                ?: return promise.reject(tag, "SDK is not initialised for ${appIdOf(payload)}")
            // Falls back to the application context when no activity is current. The promise is
            // settled later from the listener, not when this method returns.
            MoEInAppHelper.getSelfHandledInApps(reactContext.currentActivity ?: context, sdkInstance, object : SelfHandledCampaignsAvailableListener {
                override fun onCampaignsAvailable(data: SelfHandledCampaignsData) {
                    // Each campaign goes through selfHandledToJson, and an empty list resolves
                    // with "campaigns": [].
                    promise.resolve(
                        JSONObject().put("accountMeta", payload.getJSONObject("accountMeta")).put(
                            "data",
                            JSONObject().put("campaigns", JSONArray(data.campaigns.map { selfHandledToJson(it) }))
                        ).toString()
                    )
                }
            })
        } catch (t: Throwable) {
            promise.reject(tag, t)
        }
    }

    /** The campaign (an empty object when there is none) goes to JS as the event [SELF_HANDLED_EVENT]. */
    override fun getSelfHandledInApp(accId: String) = handle("getSelfHandledInApp", accId) { appId, _ ->
        MoEInAppHelper.getSelfHandledInApp(reactContext.currentActivity ?: context, instance(appId), object : SelfHandledAvailableListener {
            // This method has no promise, so the result reaches JS as a device event.
            override fun onSelfHandledAvailable(data: SelfHandledCampaignData?) {
                // Null data is sent as "{}", which is how JS tells that there is no campaign.
                val campaign = data?.let { selfHandledToJson(it) } ?: JSONObject()
                // Emits only while a React instance is active. Otherwise the campaign is only
                // logged and never reaches JS.
                if (reactContext.hasActiveReactInstance()) {
                    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                        .emit(SELF_HANDLED_EVENT, campaign.toString())
                } else {
                    Logger.print { "$tag getSelfHandledInApp() : no React instance for $campaign" }
                }
            }
        })
    }

    /** data: {"campaignId", "type": "shown", "clicked" or "dismissed"} */
    override fun updateSelfHandledInAppStatus(accId: String) = handle("updateSelfHandledInAppStatus", accId) { appId, data ->
        MarketingServer.reportCampaignStatus(appId, data.getString("campaignId"), data.getString("type"))
    }

    /** data: {"count"} */
    override fun updatePushPermissionRequestCountAndroid(accId: String) =
        handle("updatePushPermissionRequestCountAndroid", accId, needsInstance = false) { _, data ->
            MoEPushHelper.getInstance().updatePushPermissionRequestCount(context, data.getInt("count"))
        }

    /**
     * Takes no payload and acts through MoEPushHelper on the application context, with no instance
     * check.
     */
    override fun requestPushPermissionAndroid() {
        MoEPushHelper.getInstance().requestPushPermission(context)
    }

    /** data: {"isGranted"} */
    override fun pushPermissionResponseAndroid(accId: String) =
        handle("pushPermissionResponseAndroid", accId, needsInstance = false) { _, data ->
            MoEPushHelper.getInstance().pushPermissionResponse(context, data.getBoolean("isGranted"))
        }

    /**
     * Like requestPushPermissionAndroid, this needs no payload or SDK instance.
     */
    override fun navigateToSettingsAndroid() {
        MoEPushHelper.getInstance().navigateToSettings(context)
    }

    /**
     * Runs without a payload or app id, so it is not tied to any SDK instance.
     */
    override fun setupNotificationChannels() {
        MoEPushHelper.getInstance().setUpNotificationChannels(context)
    }

    /** data: {"token"} */
    override fun passFcmPushToken(accId: String) = handle("passFcmPushToken", accId, needsInstance = false) { _, data ->
        MoEPushHelper.getInstance().passPushToken(context, "FCM", data.getString("token"))
    }

    /** data: {"token"} */
    override fun passPushKitPushToken(accId: String) =
        handle("passPushKitPushToken", accId, needsInstance = false) { _, data ->
            MoEPushHelper.getInstance().passPushToken(context, "PushKit", data.getString("token"))
        }

    /** data: {"payload": {...}} */
    override fun passFcmPushPayload(accId: String) = handle("passFcmPushPayload", accId, needsInstance = false) { _, data ->
        MoEPushHelper.getInstance().passPushPayload(
            context,
            MoEUtils.jsonToMap(data.getJSONObject("payload")).mapValues { it.value.toString() }
        )
    }

    /** iOS only. */
    override fun registerForPush() {
        // Implements the shared spec's method; on Android it only logs.
        Logger.print { "$tag registerForPush() : iOS only" }
    }

    /** iOS only. */
    override fun registerForProvisionalPush() {
        Logger.print { "$tag registerForProvisionalPush() : iOS only" }
    }

    /** React Native's event-emitter hooks: nothing to keep. */
    override fun addListener(eventName: String) {}

    /**
     * Does nothing, like addListener; the count is not tracked.
     */
    override fun removeListeners(count: Double) {}

    /**
     * Every attribute is passed to the Notifier. Only USER_ATTRIBUTE_UNIQUE_ID is also stored as
     * the unique id, sent to identifyUser and handed to UserIdentificationHandler.
     */
    private fun trackUserAttribute(sdkInstance: SdkInstance, attribute: Attribute) {
        Notifier.onUserAttributeTracked(sdkInstance, attribute)
        if (attribute.name == USER_ATTRIBUTE_UNIQUE_ID) {
            // The value is converted with toString, so a number 42 is stored and sent as "42".
            val uniqueId = attribute.value.toString()
            preferences(sdkInstance).edit().putString(StorageProvider.KEY_UNIQUE_ID, uniqueId).apply()
            // The id is stored before this server call, so if identifyUser throws the id stays
            // saved and handleUserIdentified does not run.
            MarketingServer.identifyUser(sdkInstance.instanceMeta.instanceId, uniqueId)
            UserIdentificationHandler(sdkInstance).handleUserIdentified(context)
        }
    }

    /**
     * Runs [block] unless the SDK is disabled or the user opted out of data tracking.
     */
    private fun handleTracking(method: String, payload: String, block: (SdkInstance, JSONObject) -> Unit) =
        handle(method, payload) { appId, data ->
            val sdkInstance = instance(appId)
            val preferences = preferences(sdkInstance)
            // A disabled SDK or an opt-out logs the call and skips block, so nothing is tracked.
            if (!CoreUtils.isSdkEnabled(context, sdkInstance) ||
                preferences.getBoolean(StorageProvider.KEY_DATA_TRACKING_OPTED_OUT, false)
            ) {
                sdkInstance.logger.log { "$tag $method() : SDK disabled or data tracking opted out" }
            } else {
                block(sdkInstance, data)
            }
        }

    /**
     * Shared entry point for every method except the two promise methods and those without a
     * payload.
     */
    private fun handle(
        method: String,
        payload: String,
        needsInstance: Boolean = true,
        block: (appId: String, data: JSONObject) -> Unit
    ) {
        try {
            // Malformed JSON or a missing accountMeta or appId throws here, and the error is
            // logged with the whole payload.
            val json = JSONObject(payload)
            val appId = appIdOf(json)
            // initialize and the push methods pass needsInstance = false because they run before
            // an instance exists or do not use one.
            if (needsInstance && SdkInstanceManager.getInstance(appId) == null) {
                Logger.print(LogLevel.ERROR) { "$tag $method() : SDK is not initialised for $appId" }
                return
            }
            // A missing "data" key gives an empty object, so a body's get* reads throw and are
            // logged, while its opt* reads take their defaults.
            block(appId, json.optJSONObject("data") ?: JSONObject())
        } catch (t: Throwable) {
            // Catching Throwable keeps any error from crossing the bridge into JS.
            Logger.print(LogLevel.ERROR, t) { "$tag $method() : $payload" }
        }
    }

    /**
     * Builds {"campaignData": {"campaignId", "campaignName", "context"}, "selfHandled":
     * {"payload", "dismissInterval"}}. The campaign's rules are not included.
     */
    private fun selfHandledToJson(data: SelfHandledCampaignData): JSONObject = JSONObject()
        .put(
            "campaignData", JSONObject().put("campaignId", data.campaignData.campaignId)
                .put("campaignName", data.campaignData.campaignName)
                .put("context", data.campaignData.campaignContext.attributes.mapToJson())
        )
        .put(
            "selfHandled", JSONObject().put("payload", data.selfHandledCampaign.campaignPayload)
                .put("dismissInterval", data.selfHandledCampaign.dismissIntervalInSeconds)
        )

    /**
     * Throws JSONException when accountMeta or appId is missing; callers catch it.
     */
    private fun appIdOf(payload: JSONObject): String =
        payload.getJSONObject("accountMeta").getString("appId")

    /**
     * Called only after handle has confirmed the instance exists, so the !! holds there.
     */
    private fun instance(appId: String): SdkInstance = SdkInstanceManager.getInstance(appId)!!

    private fun preferences(sdkInstance: SdkInstance) = StorageProvider.getPreferences(context, sdkInstance)

    /**
     * apply() writes to disk in the background, but later reads of the same preferences see the
     * new value at once.
     */
    private fun putBoolean(appId: String, key: String, value: Boolean) {
        preferences(instance(appId)).edit().putBoolean(key, value).apply()
    }

    /**
     * USER_ATTRIBUTE_UNIQUE_ID is both the attribute name JS sends and the one setAlias uses.
     * SELF_HANDLED_EVENT is the event name JS listens for. INTEGRATION_TYPE goes into the
     * IntegrationMeta sent at registration.
     */
    companion object {
        const val USER_ATTRIBUTE_UNIQUE_ID = "USER_ATTRIBUTE_UNIQUE_ID"
        const val SELF_HANDLED_EVENT = "MoEInAppCampaignSelfHandled"
        private const val INTEGRATION_TYPE = "react_native"
    }
}
