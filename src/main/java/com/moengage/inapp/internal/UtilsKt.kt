/*
 * Decides whether in-app campaigns may be shown, measures the screen and views, clears nudge
 * bookkeeping, hands self-handled campaigns to app listeners and loads images through Glide. Most
 * eligibility checks read per-instance state through InAppInstanceProvider (repository, cache,
 * controller, delivery logger), together with the current activity name held by
 * InAppModuleManager. They therefore depend on that state being set up for the given SdkInstance.
 * Data is gathered on the caller's thread, while listener callbacks and Glide requests are posted
 * to the main thread. Failures are mostly caught and logged, and the function then returns false,
 * -1, null or nothing instead of throwing; the functions declared with JSONException are the main
 * exception.
 */
package com.moengage.inapp.internal

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.view.View
import android.view.View.MeasureSpec
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.moengage.core.LogLevel
import com.moengage.core.Properties
import com.moengage.core.internal.global.GlobalResources
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.ViewDimension
import com.moengage.core.internal.utils.CoreUtility
import com.moengage.core.internal.utils.USED_GLIDE_CLASSES
import com.moengage.core.internal.utils.accountMetaForInstance
import com.moengage.core.internal.utils.isNotificationEnabled
import com.moengage.core.internal.utils.isoStringFromSeconds
import com.moengage.core.internal.utils.postOnMainThread
import com.moengage.inapp.internal.engine.builder.BorderTransformation
import com.moengage.inapp.internal.model.Border
import com.moengage.inapp.internal.model.CampaignPayload
import com.moengage.inapp.internal.model.NativeCampaignPayload
import com.moengage.inapp.internal.model.SelfHandledCampaignPayload
import com.moengage.inapp.internal.model.ViewCreationMeta
import com.moengage.inapp.internal.model.configmeta.InAppConfigMeta
import com.moengage.inapp.internal.model.configmeta.NudgeConfigMeta
import com.moengage.inapp.internal.model.enums.EvaluationStatusCode
import com.moengage.inapp.internal.model.enums.InAppType
import com.moengage.inapp.internal.model.enums.ScreenOrientation
import com.moengage.inapp.internal.model.meta.InAppCampaign
import com.moengage.inapp.internal.model.testinapp.CurrentState
import com.moengage.inapp.internal.model.testinapp.TestInAppMeta
import com.moengage.inapp.internal.repository.InAppCache
import com.moengage.inapp.internal.repository.InAppRepository
import com.moengage.inapp.internal.repository.PayloadMapper
import com.moengage.inapp.listeners.SelfHandledAvailableListener
import com.moengage.inapp.listeners.SelfHandledCampaignsAvailableListener
import com.moengage.inapp.model.CampaignContext
import com.moengage.inapp.model.CampaignData
import com.moengage.inapp.model.SelfHandledCampaign
import com.moengage.inapp.model.SelfHandledCampaignData
import com.moengage.inapp.model.SelfHandledCampaignsData
import com.moengage.inapp.model.enums.InAppPosition
import java.io.File
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException

// Only portrait and landscape are mapped.
private val screenOrientationMapper: Map<Int, ScreenOrientation> =
    mapOf(
        Configuration.ORIENTATION_PORTRAIT to ScreenOrientation.PORTRAIT,
        Configuration.ORIENTATION_LANDSCAPE to ScreenOrientation.LANDSCAPE,
    )

/**
 * Class names of the Glide transformation types. They are checked together with the core list, so
 * image loading is only treated as possible when both sets are on the classpath.
 */
private val USED_GLIDE_TRANSFORMATION_CLASSES =
    arrayOf(
        "com.bumptech.glide.load.MultiTransformation",
        "com.bumptech.glide.load.resource.bitmap.RoundedCorners",
    )

/**
 * Returns the result of verifying every class name in the combined list. Any Throwable raised
 * during the check is logged and reported as false.
 */
internal fun hasRequiredGlideClasses(): Boolean {
    return try {
        // Copies the names into a mutable list so the shared core array stays untouched while the
        // transformation names are appended.
        val classes = USED_GLIDE_CLASSES.toMutableList()
        classes.addAll(USED_GLIDE_TRANSFORMATION_CLASSES)
        CoreUtility().verifyClassOnPath(classes.toTypedArray())
    } catch (e: Throwable) {
        Logger.print(LogLevel.ERROR) {
            "InApp_8.7.1_Utils hasGifSupport() Glide library not found"
        }
        false
    }
}

/**
 * Reads the module flag from the instance's repository and logs when it is off. The flag itself is
 * returned unchanged, and any JSONException from the repository reaches the caller.
 */
@Throws(JSONException::class)
internal fun isModuleEnabled(context: Context, sdkInstance: SdkInstance): Boolean {
    val repository = InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance)
    val isModuleEnabled = repository.isModuleEnabled()
    if (!isModuleEnabled) {
        Logger.print { "InApp_8.7.1_Utils isModuleEnabled() : InApp Module is disabled. Cannot show in-app." }
        return false
    }

    return true
}

/**
 * Treats null, empty or whitespace-only text as invalid, along with the literal strings
 * "undefined" and "null".
 */
internal fun isValidJavaScriptString(value: String?): Boolean {
    return value != "undefined" && value != "null" && value.isNullOrBlank().not()
}

/**
 * Parses each array entry into a ScreenOrientation without regard to case, so ["portrait",
 * "Landscape"] gives {PORTRAIT, LANDSCAPE}. Duplicates collapse into the set and an empty array
 * gives an empty set. A name missing from the enum makes valueOf throw IllegalArgumentException,
 * which is not caught here.
 */
@Throws(JSONException::class)
internal fun screenOrientationFromJson(jsonArray: JSONArray): Set<ScreenOrientation> {
    val orientations = mutableSetOf<ScreenOrientation>()
    for (i in 0 until jsonArray.length()) {
        val orientationString = jsonArray.getString(i)
        // Locale.ROOT keeps the uppercasing independent of the device language, so the enum lookup
        // does not vary with locale.
        val parsedOrientation = ScreenOrientation.valueOf(orientationString.uppercase(Locale.ROOT))
        orientations.add(parsedOrientation)
    }

    return orientations
}

/**
 * Maps the Android configuration value through screenOrientationMapper, then checks membership. A
 * value outside the map, such as an undefined orientation, maps to null and the result is false.
 */
internal fun canShowInAppInCurrentOrientation(
    currentOrientation: Int,
    supportedOrientations: Set<ScreenOrientation>,
): Boolean {
    val screenOrientation = screenOrientationMapper[currentOrientation]
    return supportedOrientations.contains(screenOrientation)
}

internal fun getCurrentOrientation(context: Context): Int {
    return context.resources.configuration.orientation
}

/**
 * Adds the campaign id and name first, then every attribute from the campaign context. With a null
 * context, only the two fixed attributes are added.
 */
internal fun addAttributesToProperties(
    properties: Properties,
    campaignId: String,
    campaignName: String,
    context: CampaignContext?,
) {
    properties.addAttribute("campaign_id", campaignId)
        .addAttribute("campaign_name", campaignName)
    context?.attributes?.forEach { (key, value) ->
        properties.addAttribute(key, value)
    }
}

/**
 * Rejects only the two literal strings, unlike isValidJavaScriptString. Null, blank strings and
 * non-string values all count as valid here.
 */
internal fun isValidJavaScriptValue(value: Any?): Boolean {
    return value != "undefined" && value != "null"
}

/**
 * Looks up the platform dimension by name at runtime. getIdentifier returns 0 when the resource is
 * absent, and the height then stays 0 rather than failing.
 */
internal fun getStatusBarHeight(context: Context): Int {
    var result = 0
    val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
        result = context.resources.getDimensionPixelSize(resourceId)
    }
    return result
}

/**
 * Uses the same lookup as getStatusBarHeight for the navigation bar dimension and returns 0 when
 * the resource is not found.
 */
internal fun getNavigationBarHeight(context: Context): Int {
    var result = 0
    val resourceId = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
    if (resourceId > 0) {
        result = context.resources.getDimensionPixelSize(resourceId)
    }
    return result
}

/**
 * Width and height are in pixels, taken from the display metrics of the given context.
 */
internal fun getScreenDimension(context: Context): ViewDimension {
    val metrics = context.resources.displayMetrics
    return ViewDimension(metrics.widthPixels, metrics.heightPixels)
}

/**
 * Bundles the screen size and both system bar heights into the measurements used when building
 * in-app views.
 */
internal fun getViewCreationMeta(context: Context): ViewCreationMeta {
    return ViewCreationMeta(
        deviceDimensions = getScreenDimension(context),
        statusBarHeight = getStatusBarHeight(context),
        navigationBarHeight = getNavigationBarHeight(context),
    )
}

/**
 * Requires both the module flag and a successful meta sync on the instance's controller. Because
 * of &&, the controller is not consulted when the module is disabled. A JSONException from the
 * module check reaches the caller.
 */
@Throws(JSONException::class)
internal fun canShowInApp(context: Context, sdkInstance: SdkInstance): Boolean {
    val canShow = isModuleEnabled(context, sdkInstance) &&
        InAppInstanceProvider.getControllerForInstance(sdkInstance).isMetaSyncSuccessful
    sdkInstance.logger.log {
        "InApp_8.7.1_Utils canShowInApp() : Can show InApp? $canShow"
    }

    return canShow
}

/**
 * Only writes diagnostics: the current activity, the cached in-app context, and the global delay.
 * The last show time and the current device time are printed as ISO strings converted from
 * seconds.
 */
internal fun logCurrentInAppState(context: Context, sdkInstance: SdkInstance) {
    sdkInstance.logger.log {
        "InApp_8.7.1_Utils logCurrentInAppState() : Current Activity: ${InAppModuleManager.currentActivityName}"
    }
    sdkInstance.logger.log {
        "InApp_8.7.1_Utils logCurrentInAppState() : InApp-Context: ${
            InAppInstanceProvider.getCacheForInstance(sdkInstance).getInAppContext()
        }"
    }
    val repository = InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance)
    val inAppState = repository.getGlobalState()
    sdkInstance.logger.log {
        "InApp_8.7.1_Utils logCurrentInAppState() : \n Global Delay: ${inAppState.globalDelay}\n" +
            " Last campaign show at: ${isoStringFromSeconds(inAppState.lastShowTime)}" +
            "\n Current Time: ${isoStringFromSeconds(inAppState.currentDeviceTime)}"
    }
}

/**
 * Measures the view with no size constraint on either axis, so the result is the size the view
 * asks for. This also overwrites the view's stored measured width and height.
 */
internal fun getUnspecifiedViewDimension(view: View): ViewDimension {
    view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
    return ViewDimension(
        width = view.measuredWidth,
        height = view.measuredHeight,
    )
}

/**
 * Compares only height: a view 2000 px tall on a 1920 px screen counts as exceeding, and width is
 * ignored.
 */
internal fun isInAppExceedingScreen(context: Context, view: View): Boolean {
    val screenDimension = getScreenDimension(context)
    val viewDimension = getUnspecifiedViewDimension(view)
    return screenDimension.height < viewDimension.height
}

/**
 * Gathers the inputs the Evaluator needs from shared state and treats any status other than
 * SUCCESS as ineligible. For a failing status it records that status against the payload with the
 * delivery logger before returning false.
 */
internal fun isCampaignEligibleForDisplay(
    context: Context,
    sdkInstance: SdkInstance,
    campaign: InAppCampaign,
    payload: CampaignPayload,
): Boolean {
    val evaluator = Evaluator(sdkInstance)
    val inAppContext = InAppInstanceProvider.getCacheForInstance(sdkInstance).getInAppContext()
    // A missing activity name is passed as an empty string, so the evaluator always receives a
    // non-null activity.
    val currentActivity = InAppModuleManager.currentActivityName ?: ""
    val inAppState = InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance).getGlobalState()

    val result = evaluator.isCampaignEligibleForDisplay(
        campaign = campaign,
        context = inAppContext,
        activity = currentActivity,
        inAppState = inAppState,
        orientation = getCurrentOrientation(context),
        isNotificationPermissionGranted = isNotificationEnabled(context),
    )

    if (result != EvaluationStatusCode.SUCCESS) {
        sdkInstance.logger.log(LogLevel.INFO) {
            "InApp_8.7.1_Utils isCampaignEligibleForDisplay() : Cannot show in-app, conditions don't satisfy."
        }
        InAppInstanceProvider.getDeliveryLoggerForInstance(sdkInstance).logImpressionStageFailure(
            payload = payload,
            statusCode = result,
        )
        return false
    }

    return true
}

internal fun isDelayedInApp(campaign: InAppCampaign): Boolean {
    // A delay of -1 means no delay is configured.
    return campaign.campaignMeta.displayControl.delay != -1L
}

/**
 * Builds one SelfHandledCampaignData per self-handled payload, taking display rules from the
 * matching entry in filteredCampaigns. The whole list is delivered to the listener on the main
 * thread. With a null listener nothing is delivered.
 */
internal fun onSelfHandledCampaignsAvailable(
    sdkInstance: SdkInstance,
    campaigns: List<CampaignPayload>,
    filteredCampaigns: List<InAppCampaign>?,
    listener: SelfHandledCampaignsAvailableListener?,
) {
    sdkInstance.logger.log { "InApp_8.7.1_Utils onSelfHandledCampaignsAvailable() : Payload: $campaigns" }

    if (listener == null) {
        sdkInstance.logger.log(LogLevel.ERROR) {
            "InApp_8.7.1_Utils onSelfHandledCampaignsAvailable() : Listener is null, cannot pass callback"
        }
        return
    }

    val campaignsData = arrayListOf<SelfHandledCampaignData>()

    // When filteredCampaigns is null, no entries are built, yet the listener is still called with
    // an empty campaign list.
    if (filteredCampaigns != null) {
        val accountMeta = sdkInstance.accountMetaForInstance()

        campaigns.forEach { campaignPayload ->
            try {
                // Skips payloads of other types; return@forEach only moves on to the next payload.
                if (campaignPayload !is SelfHandledCampaignPayload) {
                    return@forEach
                }
                val campaignData = CampaignData(
                    campaignId = campaignPayload.campaignId,
                    campaignName = campaignPayload.campaignName,
                    campaignContext = campaignPayload.campaignContext,
                )

                val customPayload = campaignPayload.customPayload
                val dismissInterval = campaignPayload.dismissInterval

                // first throws NoSuchElementException when no filtered campaign has this id. The
                // catch below logs it, drops this payload and lets the remaining payloads
                // continue.
                val filteredCampaign = filteredCampaigns.first {
                    it.campaignMeta.campaignId == campaignPayload.campaignId
                }
                val rules = filteredCampaign
                    .campaignMeta.displayControl.rules

                val selfHandledCampaign = SelfHandledCampaign(
                    campaignPayload = customPayload,
                    dismissIntervalInSeconds = dismissInterval,
                    rules = rules,
                )
                val selfHandledCampaignData = SelfHandledCampaignData(
                    campaignData = campaignData,
                    accountMeta = accountMeta,
                    selfHandledCampaign = selfHandledCampaign,
                )
                campaignsData.add(selfHandledCampaignData)
            } catch (e: Throwable) {
                sdkInstance.logger.log(LogLevel.ERROR, e) {
                    "InApp_8.7.1_Utils onSelfHandledCampaignsAvailable(): "
                }
            }
        }
    }

    // Reads the account meta again here for the wrapper, separately from the value attached to
    // each entry.
    postOnMainThread {
        listener.onCampaignsAvailable(
            SelfHandledCampaignsData(
                accountMeta = sdkInstance.accountMetaForInstance(),
                campaigns = campaignsData,
            ),
        )
    }
}

// Native campaigns derive the id from their primary container; other campaigns use a fixed id.
internal fun getContainerIdFromCampaignPayload(campaignPayload: CampaignPayload): Int {
    // A native payload whose primary container id is 7 gives 20007, and any non-native payload
    // gives 20001. A failure, such as the cast not matching, logs the payload and returns -1.
    return try {
        if (campaignPayload.inAppType == InAppType.NATIVE) {
            (campaignPayload as NativeCampaignPayload).primaryContainer.id + 20000
        } else {
            20001
        }
    } catch (e: Throwable) {
        Logger.print { "getContainerIdFromCampaignPayload() : $campaignPayload" }
        -1
    }
}

/**
 * Acts only on nudge configurations and returns at once for any other config meta. For a nudge, it
 * clears that nudge's position and campaign id for the given activity through the private
 * overload.
 */
internal fun removeProcessingAndVisibleNudgeFromCache(
    sdkInstance: SdkInstance,
    inAppConfigMeta: InAppConfigMeta,
    activityName: String,
) {
    if (inAppConfigMeta !is NudgeConfigMeta) {
        return
    }

    sdkInstance.logger.log { "InApp_8.7.1_Utils removeProcessingAndVisibleNudgeFromCache() : $inAppConfigMeta" }
    removeProcessingAndVisibleNudgeFromCache(
        sdkInstance = sdkInstance,
        position = inAppConfigMeta.position,
        campaignId = inAppConfigMeta.campaignId,
        activityName = activityName,
    )
}

/**
 * Clears the visible and processing position records in InAppModuleManager, then the processing
 * and visible campaign entries in the instance cache. If any step throws, the later steps are
 * skipped and the error is only logged.
 */
private fun removeProcessingAndVisibleNudgeFromCache(
    sdkInstance: SdkInstance,
    position: InAppPosition,
    campaignId: String,
    activityName: String,
) {
    try {
        sdkInstance.logger.log {
            "InApp_8.7.1_Utils removeProcessingAndVisibleNudgeFromCache() : position: $position campaignId: $campaignId"
        }

        InAppModuleManager.removeVisibleNudgePosition(position, activityName)
        InAppModuleManager.removeProcessingNudgePosition(position, activityName)
        val inAppCache = InAppInstanceProvider.getCacheForInstance(sdkInstance)
        inAppCache.removeProcessingNonIntrusiveNudge(campaignId)
        inAppCache.removeVisibleNonIntrusiveNudge(campaignId, activityName)
    } catch (ignored: Throwable) {
        sdkInstance.logger.log(LogLevel.ERROR) {
            "InApp_8.7.1_Utils removeProcessingAndVisibleNudgeFromCache() : "
        }
    }
}

/**
 * Clears only the processing state, using the current activity name from InAppModuleManager rather
 * than a passed one. It therefore applies to whichever activity is current at call time, and
 * visible entries are left as they are.
 */
internal fun removeProcessingNudgeFromCache(
    sdkInstance: SdkInstance,
    position: InAppPosition,
    campaignId: String,
) {
    try {
        sdkInstance.logger.log {
            "InApp_8.7.1_Utils removeProcessingNudgeFromCache() : position: $position campaignId: $campaignId"
        }
        InAppModuleManager.removeProcessingNudgePosition(
            position,
            InAppModuleManager.getNotNullCurrentActivityName(),
        )
        val inAppCache = InAppInstanceProvider.getCacheForInstance(sdkInstance)
        inAppCache.removeProcessingNonIntrusiveNudge(campaignId)
    } catch (ignored: Throwable) {
        sdkInstance.logger.log(LogLevel.ERROR) { "InApp_8.7.1_Utils removeProcessingNudgeFromCache() : " }
    }
}

/**
 * Returns true when the cached processing campaigns include this id, regardless of activity.
 */
internal fun isCampaignProcessing(inAppCache: InAppCache, campaignId: String): Boolean {
    val processingCampaigns = inAppCache.getProcessingCampaigns()
    return processingCampaigns.contains(campaignId)
}

/**
 * Tracks visibility per activity, so an id shown in another activity does not count. An activity
 * with no entry yields false.
 */
internal fun isCampaignVisible(
    inAppCache: InAppCache,
    currentActivity: String,
    campaignId: String,
): Boolean {
    val visibleCampaigns = inAppCache.getVisibleCampaigns()[currentActivity]
    return visibleCampaigns?.contains(campaignId) ?: false
}

/**
 *  returns the nudges grouped by position
 */
internal fun groupNudgesByPosition(nonIntrusiveNudgeCampaigns: List<InAppCampaign>): Map<InAppPosition, List<InAppCampaign>> {
    // Drops campaigns without a position and keeps the input order within each position. For
    // example, [A top, B bottom, C top] gives top=[A, C] and bottom=[B]; an empty input gives an
    // empty map.
    val nudgesGroupedByPosition: MutableMap<InAppPosition, MutableList<InAppCampaign>> = mutableMapOf()

    for (campaign: InAppCampaign in nonIntrusiveNudgeCampaigns) {
        if (campaign.campaignMeta.position == null) {
            continue
        }
        if (nudgesGroupedByPosition.containsKey(campaign.campaignMeta.position)) {
            nudgesGroupedByPosition[campaign.campaignMeta.position]?.add(campaign)
        } else {
            nudgesGroupedByPosition[campaign.campaignMeta.position] = mutableListOf(campaign)
        }
    }

    return nudgesGroupedByPosition
}

/**
 * Logs the call and returns whatever test in-app metadata the repository holds, which may be null.
 */
internal fun getTestInAppMeta(repository: InAppRepository): TestInAppMeta? {
    Logger.print {
        "InApp_8.7.1_Utils getTestInAppMeta() :"
    }
    return repository.getTestInAppMetaData()
}

/**
 * Returns null when there is no test metadata, when it has no campaign id, or when the repository
 * has no campaign with that id. Otherwise the stored entity is mapped into an InAppCampaign, and
 * mapping errors reach the caller as JSONException.
 */
@Throws(JSONException::class)
internal fun getTestInAppCampaign(
    repository: InAppRepository,
    testInAppMeta: TestInAppMeta?,
    mapper: PayloadMapper,
): InAppCampaign? {
    Logger.print {
        "InApp_8.7.1_Utils getTestInAppCampaign() :"
    }
    if (testInAppMeta?.campaignId == null) {
        return null
    }
    val testCampaignEntity = repository.getCampaignById(testInAppMeta.campaignId)

    if (testCampaignEntity == null) {
        Logger.print(LogLevel.ERROR) {
            "InApp_8.7.1_Utils updateTestInAppCampaignIfExists() : Test Campaign not found in Meta Response"
        }
        return null
    }

    return mapper.campaignEntityToCampaign(testCampaignEntity)
}

/**
 * A campaign with no contexts, null or empty, is valid everywhere; otherwise it needs at least one
 * context shared with the current set. For example, current {home, cart} with campaign {cart} is
 * valid, but campaign {checkout} is not. An empty current set fails any campaign that lists
 * contexts, and any exception returns false.
 */
internal fun isCampaignValidInContext(
    sdkInstance: SdkInstance,
    currentContexts: Set<String>,
    campaignContexts: Set<String>?,
): Boolean {
    return try {
        sdkInstance.logger.log {
            "InApp_8.7.1_Utils isCampaignValidInContext() : currentContext=$currentContexts, campaignContexts=$campaignContexts "
        }

        when {
            campaignContexts.isNullOrEmpty() -> {
                sdkInstance.logger.log { "InApp_8.7.1_Utils isCampaignValidInContext() : campaign context is empty" }
                true
            }

            currentContexts.none { campaignContexts.contains(it) } -> {
                sdkInstance.logger.log { "InApp_8.7.1_Utils isCampaignValidInContext() : invalid campaign context" }
                false
            }

            else -> {
                sdkInstance.logger.log { "InApp_8.7.1_Utils isCampaignValidInContext() : campaign context is valid" }
                true
            }
        }
    } catch (e: Throwable) {
        sdkInstance.logger.log(LogLevel.ERROR, e) { "InApp_8.7.1_Utils isCampaignValidInContext() : " }
        false
    }
}

/**
 * Posts the load to the main thread and picks the Glide request type. A Bitmap source loads as a
 * bitmap even when isGIF is true; otherwise isGIF selects GIF decoding. Any other source is
 * rejected by throwing inside the try, so it is only logged. The BorderTransformation built from
 * border and densityScale is applied before loading into the view.
 */
internal fun loadImage(
    context: Context,
    sdkInstance: SdkInstance,
    imageView: ImageView,
    src: Any,
    border: Border?,
    densityScale: Float,
    isGIF: Boolean,
) {
    sdkInstance.logger.log { "InApp_8.7.1_Utils loadImage () : will load bitmap. borderRadius: $border" }

    GlobalResources.mainThread.post {
        try {
            val requestBuilder = if (src is Bitmap) {
                sdkInstance.logger.log { "InApp_8.7.1_Utils loadImage () : src is Bitmap" }
                Glide.with(context)
                    .asBitmap()
            } else if (isGIF) {
                sdkInstance.logger.log { "InApp_8.7.1_Utils loadImage () : src is Gif" }
                Glide.with(context)
                    .asGif()
            } else {
                throw Exception("loadImage(): src type is not supported")
            }

            requestBuilder.transform(BorderTransformation(border, densityScale))
                .load(src)
                .into(imageView)
            sdkInstance.logger.log { "InApp_8.7.1_Utils loadImage () : completed" }
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, e) { "InApp_8.7.1_Utils loadImage () : " }
        }
    }
}

/**
 * Takes a snapshot of the current activity name, empty when none is set, and the cached in-app
 * context for the instance.
 */
internal fun getCurrentState(sdkInstance: SdkInstance): CurrentState {
    return CurrentState(
        currentActivityName = InAppModuleManager.currentActivityName ?: "",
        sdkState = InAppInstanceProvider.getCacheForInstance(sdkInstance).getInAppContext(),
    )
}

/**
 * Sends the listener one SelfHandledCampaignData, always on the main thread. The data is null when
 * the payload, its custom payload or the campaign is missing. Only a null listener stops the
 * callback.
 */
internal fun onSelfHandledAvailable(
    sdkInstance: SdkInstance,
    payload: SelfHandledCampaignPayload?,
    campaign: InAppCampaign?,
    listener: SelfHandledAvailableListener?,
) {
    sdkInstance.logger.log { "InApp_8.7.1_Utils onSelfHandledAvailable() : Payload: $payload" }

    if (listener == null) {
        sdkInstance.logger.log(LogLevel.ERROR) {
            "InApp_8.7.1_Utils onSelfHandledAvailable() : Listener is null, cannot pass callback"
        }
        return
    }

    // Rules come from the campaign meta, while id, name, context, custom payload and dismiss
    // interval come from the payload, so both must be present.
    val selfHandledCampaignData = if (payload?.customPayload != null && campaign != null) {
        SelfHandledCampaignData(
            campaignData = CampaignData(
                campaignId = payload.campaignId,
                campaignName = payload.campaignName,
                campaignContext = payload.campaignContext,
            ),
            selfHandledCampaign = SelfHandledCampaign(
                campaignPayload = payload.customPayload,
                dismissIntervalInSeconds = payload.dismissInterval,
                rules = campaign.campaignMeta.displayControl.rules,
            ),
            accountMeta = sdkInstance.accountMetaForInstance(),
        )
    } else {
        sdkInstance.logger.log(LogLevel.ERROR) {
            "InApp_8.7.1_Utils onSelfHandledAvailable() : Payload is null"
        }
        null
    }

    sdkInstance.logger.log {
        "InApp_8.7.1_Utils onSelfHandledAvailable() : Notifying listener, data: $selfHandledCampaignData"
    }

    postOnMainThread {
        listener.onSelfHandledAvailable(
            selfHandledCampaignData,
        )
    }
}

// Function to load GIF onto the ImageView using Glide
internal fun loadGifOnMainThread(
    sdkInstance: SdkInstance,
    context: Context,
    imageView: ImageView,
    gifFile: File,
    border: Border?,
    densityScale: Float,
) {
    // The outer post runs loadImage on the main thread, and loadImage then posts its own Glide
    // work. The request therefore starts on a later main-thread pass, with isGIF forced true and
    // the file as source.
    postOnMainThread {
        sdkInstance.logger.log {
            "InApp_8.7.1_Utils loadGifOnMainThread() : loading GIF"
        }
        loadImage(
            context = context,
            sdkInstance = sdkInstance,
            imageView = imageView,
            src = gifFile,
            border = border,
            densityScale = densityScale,
            isGIF = true,
        )
    }
}
