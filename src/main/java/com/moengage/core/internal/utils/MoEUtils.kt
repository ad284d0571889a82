/*
 * Turns a JSONObject into plain Kotlin maps and lists by recursion: jsonToMap walks the keys and
 * fromJson converts each value.
 */
package com.moengage.core.internal.utils

import org.json.JSONArray
import org.json.JSONObject

object MoEUtils {

    /**
     * Nested objects become maps and arrays become lists.
     */
    @JvmStatic
    fun jsonToMap(json: JSONObject): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        for (key in json.keys()) {
            map[key] = fromJson(json.get(key))
        }
        return map
    }

    /**
     * Scalars, JSONObject.NULL included, pass through unchanged.
     */
    private fun fromJson(value: Any): Any = when (value) {
        is JSONObject -> jsonToMap(value)
        is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
        else -> value
    }
}
