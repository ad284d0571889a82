package com.moengage.core.internal

import com.moengage.core.internal.data.events.ATTRIBUTE_NON_INTERACTIVE
import com.moengage.core.internal.data.events.KEY_ATTRIBUTES
import org.json.JSONObject

class CoreEvaluator {

    /**
     * An event is interactive unless its data point's attributes flag it non-interactive.
     */
    fun isInteractiveEvent(dataPoint: String): Boolean {
        // Missing or non-object attributes count as interactive, and a dataPoint that is not a
        // JSON object throws JSONException.
        val attributes = JSONObject(dataPoint).optJSONObject(KEY_ATTRIBUTES) ?: return true
        return !attributes.optBoolean(ATTRIBUTE_NON_INTERACTIVE, false)
    }
}
