package com.moengage.core.internal.data.events

import com.moengage.core.internal.utils.currentMillis
import org.json.JSONObject

const val KEY_EVENT_NAME = "name"
const val KEY_ATTRIBUTES = "attributes"
const val KEY_TIME = "time"

/**
 * Set to true in an event's attributes for an event the user did not take part in.
 */
const val ATTRIBUTE_NON_INTERACTIVE = "NON_INTERACTIVE"

/**
 * The data point of a tracked event: its name, attributes and the time it was built.
 */
fun getDataPointJson(name: String, attributes: JSONObject): JSONObject {
    // KEY_TIME holds epoch milliseconds at build time. CoreEvaluator reads
    // ATTRIBUTE_NON_INTERACTIVE back from under KEY_ATTRIBUTES.
    return JSONObject()
        .put(KEY_EVENT_NAME, name)
        .put(KEY_ATTRIBUTES, attributes)
        .put(KEY_TIME, currentMillis())
}
