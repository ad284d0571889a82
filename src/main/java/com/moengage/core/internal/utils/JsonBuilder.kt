/*
 * Chains puts onto one JSONObject, each returning the builder; build hands back that same object,
 * not a copy.
 */
package com.moengage.core.internal.utils

import org.json.JSONArray
import org.json.JSONObject

class JsonBuilder(private val json: JSONObject = JSONObject()) {

    fun putLong(key: String, value: Long) = apply { json.put(key, value) }

    /**
     * A null value removes the key instead of storing JSON null.
     */
    fun putString(key: String, value: String?) = apply { json.put(key, value) }

    fun putBoolean(key: String, value: Boolean) = apply { json.put(key, value) }

    fun putJsonObject(key: String, value: JSONObject) = apply { json.put(key, value) }

    fun putJsonArray(key: String, value: JSONArray) = apply { json.put(key, value) }

    fun build(): JSONObject = json
}
