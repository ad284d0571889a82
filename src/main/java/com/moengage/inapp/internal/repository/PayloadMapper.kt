/*
 * Turns a stored CampaignEntity's JSON payload into the two models the in-app module uses.
 * campaignEntityToCampaign builds the meta that decides eligibility: type, position, delay, screen
 * and context rules, and orientations. campaignEntityToPayload builds what is rendered: either a
 * native container of widgets or a self-handled custom payload. Each call parses the payload
 * string afresh. Keys read with get* are required, and a missing one throws JSONException to the
 * caller. Keys read with opt* fall back to defaults.
 */
package com.moengage.inapp.internal.repository

import android.graphics.Color
import com.moengage.core.internal.utils.MoEUtils
import com.moengage.inapp.internal.model.Background
import com.moengage.inapp.internal.model.Border
import com.moengage.inapp.internal.model.CampaignEntity
import com.moengage.inapp.internal.model.CampaignPayload
import com.moengage.inapp.internal.model.InAppComponent
import com.moengage.inapp.internal.model.InAppContainer
import com.moengage.inapp.internal.model.InAppWidget
import com.moengage.inapp.internal.model.Margin
import com.moengage.inapp.internal.model.NativeCampaignPayload
import com.moengage.inapp.internal.model.SelfHandledCampaignPayload
import com.moengage.inapp.internal.model.enums.DisplaySize
import com.moengage.inapp.internal.model.enums.InAppType
import com.moengage.inapp.internal.model.enums.ScreenOrientation
import com.moengage.inapp.internal.model.enums.ViewType
import com.moengage.inapp.internal.model.meta.CampaignMeta
import com.moengage.inapp.internal.model.meta.DisplayControl
import com.moengage.inapp.internal.model.meta.InAppCampaign
import com.moengage.inapp.internal.model.meta.Rules
import com.moengage.inapp.internal.model.style.ContainerStyle
import com.moengage.inapp.internal.model.style.ImageStyle
import com.moengage.inapp.internal.screenOrientationFromJson
import com.moengage.inapp.model.CampaignContext
import com.moengage.inapp.model.enums.InAppPosition
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the server's campaign JSON:
 * `{"campaignId", "campaignName", "inAppType": "NATIVE"|"SELF_HANDLED", "position",
 * "campaignContext": {...}, "displayControl": {"delay", "rules": {"screenName", "contexts": []}},
 * "orientations": ["portrait", ...], "primaryContainer": {"id", "style", "widgets": [{"id",
 * "type": "image"|"gif"|"video", "content", "style"}]}, "customPayload", "dismissInterval"}`.
 * A style is `{"width", "height", "margin": {"left", "right", "top", "bottom"}, "displaySize",
 * "background": {"color", "content"}, "border": {"width", "radius", "color"}}`; colours as "#RRGGBB".
 */
class PayloadMapper {

    @Throws(JSONException::class)
    fun campaignEntityToCampaign(entity: CampaignEntity): InAppCampaign {
        val json = JSONObject(entity.payload)
        // A missing displayControl or rules object becomes an empty one, so the reads below take
        // their defaults: delay -1, screenName null and no contexts.
        val displayControl = json.optJSONObject("displayControl") ?: JSONObject()
        val rules = displayControl.optJSONObject("rules") ?: JSONObject()
        val contexts = rules.optJSONArray("contexts")
        // With no "orientations" key the campaign allows every ScreenOrientation value.
        val orientations = json.optJSONArray("orientations")
        // InAppType and InAppPosition are matched by valueOf exactly as written, so an unknown or
        // lower-case name throws IllegalArgumentException, not JSONException. Here position stays
        // null when absent, while campaignEntityToPayload requires it for NATIVE campaigns.
        return InAppCampaign(
            CampaignMeta(
                campaignId = json.getString("campaignId"),
                campaignName = json.optString("campaignName"),
                inAppType = InAppType.valueOf(json.getString("inAppType")),
                position = if (json.has("position")) InAppPosition.valueOf(json.getString("position")) else null,
                displayControl = DisplayControl(
                    displayControl.optLong("delay", -1),
                    Rules(
                        if (rules.isNull("screenName")) null else rules.getString("screenName"),
                        (0 until (contexts?.length() ?: 0)).map { contexts!!.getString(it) }.toSet()
                    )
                ),
                supportedOrientations = if (orientations == null) ScreenOrientation.values().toSet()
                else screenOrientationFromJson(orientations)
            )
        )
    }

    @Throws(JSONException::class)
    fun campaignEntityToPayload(entity: CampaignEntity): CampaignPayload {
        val json = JSONObject(entity.payload)
        // A missing campaignContext gives an empty attribute map.
        val context = CampaignContext(MoEUtils.jsonToMap(json.optJSONObject("campaignContext") ?: JSONObject()))
        return when (InAppType.valueOf(json.getString("inAppType"))) {
            InAppType.NATIVE -> NativeCampaignPayload(
                json.getString("campaignId"),
                json.optString("campaignName"),
                context,
                containerFromJson(json.getJSONObject("primaryContainer")),
                InAppPosition.valueOf(json.getString("position"))
            )

            // customPayload is required, and dismissInterval defaults to 0.
            InAppType.SELF_HANDLED -> SelfHandledCampaignPayload(
                json.getString("campaignId"),
                json.optString("campaignName"),
                context,
                json.getString("customPayload"),
                json.optLong("dismissInterval", 0)
            )
        }
    }

    /**
     * The container and each widget need an id, a style and a width. A widget's height defaults to
     * -2.0. displaySize is null when empty; otherwise it is uppercased with Locale.ROOT before
     * valueOf, so lower-case names match on any device locale.
     */
    private fun containerFromJson(json: JSONObject): InAppContainer {
        val style = json.getJSONObject("style")
        val widgets = json.getJSONArray("widgets")
        return InAppContainer(
            json.getInt("id"),
            ContainerStyle(
                style.getDouble("width"),
                style.getDouble("height"),
                marginFromJson(style.optJSONObject("margin")),
                style.optString("displaySize").takeIf { it.isNotEmpty() }
                    ?.let { DisplaySize.valueOf(it.uppercase(Locale.ROOT)) },
                style.optJSONObject("background")?.let {
                    // An empty colour or content string leaves that field null. A non-empty colour
                    // goes through Color.parseColor, which throws IllegalArgumentException on a
                    // malformed string.
                    Background(it.optString("color").takeIf { c -> c.isNotEmpty() }?.let(Color::parseColor),
                        it.optString("content").takeIf { c -> c.isNotEmpty() })
                },
                borderFromJson(style.optJSONObject("border"))
            ),
            (0 until widgets.length()).map { index ->
                val widget = widgets.getJSONObject(index)
                val widgetStyle = widget.getJSONObject("style")
                // The type is uppercased before lookup, so "image" is looked up as "IMAGE". Empty
                // content becomes null.
                InAppWidget(
                    widget.getInt("id"),
                    ViewType.valueOf(widget.getString("type").uppercase(Locale.ROOT)),
                    InAppComponent(
                        widget.optString("content").takeIf { it.isNotEmpty() },
                        ImageStyle(
                            widgetStyle.getDouble("width"),
                            widgetStyle.optDouble("height", -2.0),
                            marginFromJson(widgetStyle.optJSONObject("margin")),
                            borderFromJson(widgetStyle.optJSONObject("border"))
                        )
                    )
                )
            }
        )
    }

    /**
     * A missing margin object or side gives 0.0. For example {"left": 8} becomes Margin(8.0, 0.0,
     * 0.0, 0.0).
     */
    private fun marginFromJson(json: JSONObject?): Margin = Margin(
        json?.optDouble("left", 0.0) ?: 0.0,
        json?.optDouble("right", 0.0) ?: 0.0,
        json?.optDouble("top", 0.0) ?: 0.0,
        json?.optDouble("bottom", 0.0) ?: 0.0
    )

    /**
     * No border object gives a null Border. Otherwise width and radius default to 0.0 and the
     * colour to "#000000".
     */
    private fun borderFromJson(json: JSONObject?): Border? = json?.let {
        Border(it.optDouble("width", 0.0), it.optDouble("radius", 0.0), Color.parseColor(it.optString("color", "#000000")))
    }
}
