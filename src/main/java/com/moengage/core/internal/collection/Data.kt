package com.moengage.core.internal.collection

import org.json.JSONObject

/**
 * An interface for data collection.
 * Provides methods for manipulating and retrieving data.
 */
interface Data {

    /**
     * Adds data to the collection.
     *
     * @param key The key to associate with the data.
     * @param value The data to be added.
     */
    fun put(key: String, value: Any)

    /**
     * Adds all data from the given map to the collection.
     *
     * @param data The map containing data to be added.
     */
    fun putAll(data: Map<String, Any>)

    /**
     * Removes data from the collection.
     *
     * @param key The key associated with the data to be removed.
     */
    fun remove(key: String)

    /**
     * Retrieves data from the collection.
     *
     * @param key The key associated with the data.
     * @return The data associated with the key, or null if not found.
     */
    fun get(key: String): Any?

    /**
     * Retrieves an integer value from the collection.
     *
     * @param key The key associated with the integer value.
     * @return The integer value associated with the key, or null if not found.
     */
    fun getInt(key: String): Int?

    /**
     * Retrieves an integer value from the collection or returns a default value.
     *
     * @param key The key associated with the integer value.
     * @param defaultValue The default value to return if the key is not found.
     * @return The integer value associated with the key, or the default value.
     */
    fun getInt(key: String, defaultValue: Int): Int

    /**
     * Retrieves a long value from the collection.
     *
     * @param key The key associated with the long value.
     * @return The long value associated with the key, or null if not found.
     */
    fun getLong(key: String): Long?

    /**
     * Retrieves a long value from the collection or returns a default value.
     *
     * @param key The key associated with the long value.
     * @param defaultValue The default value to return if the key is not found.
     * @return The long value associated with the key, or the default value.
     */
    fun getLong(key: String, defaultValue: Long): Long

    /**
     * Retrieves a double value from the collection.
     *
     * @param key The key associated with the double value.
     * @return The double value associated with the key, or null if not found.
     */
    fun getDouble(key: String): Double?

    /**
     * Retrieves a double value from the collection or returns a default value.
     *
     * @param key The key associated with the double value.
     * @param defaultValue The default value to return if the key is not found.
     * @return The double value associated with the key, or the default value.
     */
    fun getDouble(key: String, defaultValue: Double): Double

    /**
     * Retrieves a string value from the collection.
     *
     * @param key The key associated with the string value.
     * @return The string value associated with the key, or null if not found.
     */
    fun getString(key: String): String?

    /**
     * Retrieves a string value from the collection or returns a default value.
     *
     * @param key The key associated with the string value.
     * @param defaultValue The default value to return if the key is not found.
     * @return The string value associated with the key, or the default value.
     */
    fun getString(key: String, defaultValue: String): String

    /**
     * Retrieves a boolean value from the collection.
     *
     * @param key The key associated with the boolean value.
     * @return The boolean value associated with the key, or null if not found.
     */
    fun getBoolean(key: String): Boolean?

    /**
     * Retrieves a boolean value from the collection or returns a default value.
     *
     * @param key The key associated with the boolean value.
     * @param defaultValue The default value to return if the key is not found.
     * @return The boolean value associated with the key, or the default value.
     */
    fun getBoolean(key: String, defaultValue: Boolean): Boolean

    /**
     * Retrieves a JSONObject from the collection.
     *
     * @param key The key associated with the JSONObject.
     * @return The JSONObject associated with the key, or null if not found.
     */
    fun getJSONObject(key: String): JSONObject?

    /**
     * Retrieves a JSONObject from the collection or returns a default value.
     *
     * @param key The key associated with the JSONObject.
     * @param defaultValue The default value to return if the key is not found.
     * @return The JSONObject associated with the key, or the default value.
     */
    fun getJSONObject(
        key: String,
        defaultValue: JSONObject,
    ): JSONObject

    /**
     * Retrieves a map of all data in the collection.
     *
     * @return A map containing all data in the collection.
     */
    fun getAll(): Map<String, Any>
}
