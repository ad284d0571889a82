/*
 * Recursively converts a string-keyed map to a JSONObject through toJson: nested maps become
 * objects, lists become arrays, and other values go in unchanged. A null list element throws.
 */
package com.moengage.plugin.base

import org.json.JSONArray
import org.json.JSONObject

/**
 * Nested maps become objects and lists become arrays.
 */
fun Map<String, Any>.mapToJson(): JSONObject {
    val json = JSONObject()
    for ((key, value) in this) {
        json.put(key, toJson(value))
    }
    return json
}

@Suppress("UNCHECKED_CAST")
private fun toJson(value: Any): Any = when (value) {
    is Map<*, *> -> (value as Map<String, Any>).mapToJson()
    is List<*> -> JSONArray().apply { value.forEach { put(toJson(it!!)) } }
    else -> value
}
