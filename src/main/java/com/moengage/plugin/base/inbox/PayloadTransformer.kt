/*
 * Converts inbox messages between the JSON shape used by the plugin bridge and the native
 * InboxMessage model, in both directions. Reading goes from inboxMessageFromJson down through the
 * text, action, media and navigation helpers. Writing goes from inboxMessageToJson through their
 * ToJson counterparts. Enum names are uppercased on read and lowercased on write, and navigation
 * types use a fixed string table both ways. Only the two public entry points catch exceptions: any
 * throw inside a helper turns the whole message into null.
 */
package com.moengage.plugin.base.inbox

import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.utils.JsonBuilder
import com.moengage.core.internal.utils.MoEUtils
import com.moengage.inbox.core.model.InboxMessage
import com.moengage.inbox.core.model.MediaContent
import com.moengage.inbox.core.model.TextContent
import com.moengage.inbox.core.model.actions.Action
import com.moengage.inbox.core.model.actions.NavigationAction
import com.moengage.inbox.core.model.enums.ActionType
import com.moengage.inbox.core.model.enums.MediaType
import com.moengage.inbox.core.model.enums.NavigationType
import com.moengage.plugin.base.mapToJson
import org.json.JSONArray
import org.json.JSONObject

class PayloadTransformer {

    /**
     * Used as the log prefix in both public methods' catch blocks. There the try-local tag read
     * from JSON is out of scope, so this field is the one used.
     */
    private val tag = "MoEInboxPlugin_2.2.0_PayloadTransformer"

    /**
     * Required keys are read with get* calls, which throw when a key is missing or has the wrong
     * type. An unknown action, media or navigation type also throws. Any such throw is logged and
     * makes the result null, so one bad field discards the whole message.
     */
    fun inboxMessageFromJson(inboxJson: JSONObject): InboxMessage? {
        return try {
            val id = inboxJson.getLong("id")
            val campaignId = inboxJson.getString("campaignId")
            val textContent = textContentFromJson(inboxJson.getJSONObject("text"))
            val actions = actionListFromJson(inboxJson.getJSONArray("action"))
            val isClicked = inboxJson.getBoolean("isClicked")
            // A message without a tag is given "general".
            val tag = inboxJson.optString("tag", "general")
            val receivedTime = inboxJson.getString("receivedTime")
            val expiry = inboxJson.getString("expiry")
            // Media is optional: a missing or non-object "media" yields null rather than an error.
            val mediaContent = mediaContentFromJson(inboxJson.optJSONObject("media"))
            val payload = inboxJson.getJSONObject("payload")

            return InboxMessage(
                id = id,
                campaignId = campaignId,
                textContent = textContent,
                action = actions,
                isClicked = isClicked,
                tag = tag,
                receivedTime = receivedTime,
                expiry = expiry,
                mediaContent = mediaContent,
                payload = payload
            )
        } catch (e: Exception) {
            Logger.e("$tag inboxMessageFromJson() : ", e)
            null
        }
    }

    private fun textContentFromJson(textJson: JSONObject): TextContent {
        val title = textJson.getString("title")
        val message = textJson.getString("message")
        // Summary is optional and defaults to an empty string, while title and message are
        // required.
        val summary = textJson.optString("summary", "")
        return TextContent(
            title = title,
            message = message,
            summary = summary
        )
    }

    /**
     * Keeps the array order and skips entries whose parser returns null. A malformed entry throws
     * instead, which aborts the whole message.
     */
    private fun actionListFromJson(actionArray: JSONArray): List<Action> {
        val actionList = mutableListOf<Action>()
        for (index in 0 until actionArray.length()) {
            val actionJson = actionArray.getJSONObject(index)
            val action = actionFromJson(actionJson)
            if (action !== null) {
                actionList.add(action)
            }
        }
        return actionList
    }

    private fun actionFromJson(actionJson: JSONObject): Action? {
        val actionTypeString = actionJson.getString("actionType")
        // Uppercasing lets the lowercase form written by navigationActionToJson round-trip:
        // "navigation" becomes NAVIGATION. A name with no matching constant makes valueOf throw.
        val actionType = ActionType.valueOf(actionTypeString.uppercase())
        // Only NAVIGATION produces an action; any other known type returns null and is dropped by
        // the caller.
        return when (actionType) {
            ActionType.NAVIGATION -> navigateActionFromJson(actionType, actionJson)
            else -> null
        }
    }

    private fun navigateActionFromJson(actionType: ActionType, actionJson: JSONObject): NavigationAction {
        val navigationTypeString = actionJson.getString("navigationType")
        val navigationType = navigationTypeFromString(navigationTypeString)
        val value = actionJson.getString("value")
        // kvPair must be present as a JSON object, even if empty, or getJSONObject throws.
        val keyValuePair = MoEUtils.jsonToMap(actionJson.getJSONObject("kvPair"))
        return NavigationAction(
            actionType = actionType,
            navigationType = navigationType,
            value = value,
            kvPair = keyValuePair
        )
    }

    private fun mediaContentFromJson(mediaJson: JSONObject?): MediaContent? {
        if (mediaJson == null) {
            return null
        }

        val mediaTypeString = mediaJson.getString("type")
        // Matches the lowercase type written by mediaContentToJson after uppercasing it, for
        // example "image" becomes IMAGE. An unmatched name throws.
        val mediaType = MediaType.valueOf(mediaTypeString.uppercase())
        val url = mediaJson.getString("url")

        return MediaContent(mediaType = mediaType, url = url)
    }

    fun inboxMessageToJson(message: InboxMessage): JSONObject? {
        return try {
            JsonBuilder().apply {
                putLong("id", message.id)
                putString("campaignId", message.campaignId)
                putJsonObject("text", textContentToJson(message.textContent))
                putJsonArray("action", actionListToJson(message.action))
                putBoolean("isClicked", message.isClicked)
                putString("receivedTime", message.receivedTime)
                putString("expiry", message.expiry)
                putString("tag", message.tag)
                putJsonObject("payload", message.payload)
                putJsonObject("text", textContentToJson(message.textContent))
                // The "media" key is written only when media exists, matching the optional read in
                // inboxMessageFromJson.
                message.mediaContent?.let { mediaContent ->
                    putJsonObject("media", mediaContentToJson(mediaContent))
                }
            }.build()
        } catch (e: Exception) {
            Logger.e("$tag inboxMessageToJson() : ", e)
            null
        }
    }

    private fun textContentToJson(content: TextContent): JSONObject {
        return JsonBuilder().apply {
            putString("title", content.title)
            putString("message", content.message)
            putString("summary", content.summary)
        }.build()
    }

    /**
     * Only navigation actions are serialised; others are logged at verbose level and left out, so
     * the array can be shorter than the list.
     */
    private fun actionListToJson(list: List<Action>): JSONArray {
        return JSONArray().apply {
            list.forEach { action ->
                when (action.actionType) {
                    ActionType.NAVIGATION -> {
                        // The cast relies on every action whose type is NAVIGATION being a
                        // NavigationAction.
                        put(navigationActionToJson(action as NavigationAction))
                    }
                    else -> Logger.v("$tag actionListToJson() : Not a valid action")
                }
            }
        }
    }

    private fun navigationActionToJson(action: NavigationAction): JSONObject {
        return JsonBuilder().apply {
            // Lowercased so that actionFromJson can uppercase it back, for example NAVIGATION
            // becomes "navigation".
            putString("actionType", action.actionType.toString().lowercase())
            putString("navigationType", navigationStringFromNavigationType(action.navigationType))
            putString("value", action.value)
            putJsonObject("kvPair", action.kvPair.mapToJson())
        }.build()
    }

    private fun mediaContentToJson(content: MediaContent): JSONObject {
        return JsonBuilder().apply {
            putString("type", content.mediaType.toString().lowercase())
            putString("url", content.url)
        }.build()
    }

    /**
     * Inverse of navigationTypeFromString; the when covers all three NavigationType constants and
     * has no else branch.
     */
    private fun navigationStringFromNavigationType(type: NavigationType): String {
        return when (type) {
            NavigationType.DEEP_LINK -> "deepLink"
            NavigationType.RICH_LANDING -> "richLanding"
            NavigationType.SCREEN_NAME -> "screenName"
        }
    }

    /**
     * Matching is case-sensitive: "deeplink" or "DEEP_LINK" throws, and the throw makes
     * inboxMessageFromJson return null.
     */
    private fun navigationTypeFromString(type: String): NavigationType {
        return when (type) {
            "deepLink" -> NavigationType.DEEP_LINK
            "richLanding" -> NavigationType.RICH_LANDING
            "screenName" -> NavigationType.SCREEN_NAME
            else -> throw IllegalStateException("Unsupported Navigation type")
        }
    }
}
