package com.moengage.core.internal.collection.impl

import com.moengage.core.internal.collection.Data
import org.json.JSONObject

/**
 * Implementation of the [Data] interface.
 *
 * @param initialData The initial data to be added to the collection.
 */
class DataMapImpl(initialData: Map<String, Any> = emptyMap()) : Data {

    /**
     * The map is not synchronized, so concurrent put and get from several threads need outside
     * locking.
     */
    private val map = mutableMapOf<String, Any>()

    /**
     * Initializes the [DataMapImpl] instance with the provided initial data.
     */
    init {
        // The entries are copied into a new map, so later changes to the caller's map do not show
        // here. The values themselves are shared, not copied.
        map.putAll(initialData)
    }

    /**
     * Adds data to the collection.
     *
     * @param key The key to associate with the data.
     * @param value The data to be added.
     */
    override fun put(key: String, value: Any) {
        // Putting an existing key replaces its value, so duplicates keep only the last one
        // written.
        map[key] = value
    }

    /**
     * Adds all data from the given map to the collection.
     *
     * @param data The map containing data to be added.
     */
    override fun putAll(data: Map<String, Any>) {
        // When keys collide, values from data overwrite those already held.
        map.putAll(data)
    }

    /**
     * Removes data from the collection.
     *
     * @param key The key associated with the data to be removed.
     */
    override fun remove(key: String) {
        map.remove(key)
    }

    /**
     * Retrieves data from the collection.
     *
     * @param key The key associated with the data.
     * @return The data associated with the key, or null if not found.
     */
    override fun get(key: String): Any? {
        return map[key]
    }

    /**
     * Retrieves an integer value from the collection.
     *
     * @param key The key associated with the integer value.
     * @return The integer value associated with the key, or null if not found.
     * @throws ClassCastException If the value is not of type Int.
     */
    override fun getInt(key: String): Int? {
        val value = map[key]

        // A missing key gives null, but a present value of another type throws instead of
        // converting. An Int stored under the key makes getLong throw; no numeric widening is
        // done.
        return when {
            value == null -> null
            value is Int -> value
            else -> throw ClassCastException("$key is not of type Int")
        }
    }

    /**
     * Retrieves an integer value from the collection or returns a default value.
     *
     * @param key The key associated with the integer value.
     * @param defaultValue The default value to return if the key is not found.
     * @return The integer value associated with the key, or the default value.
     * @throws ClassCastException If the value is not of type Int.
     */
    override fun getInt(key: String, defaultValue: Int): Int {
        val value = map[key]
        // The default is used only when the key is absent. A value of the wrong type still throws
        // rather than falling back.
        return when {
            value == null -> defaultValue
            value is Int -> value
            else -> throw ClassCastException("$key is not of type Int")
        }
    }

    /**
     * Retrieves a long value from the collection.
     *
     * @param key The key associated with the long value.
     * @return The long value associated with the key, or null if not found.
     * @throws ClassCastException If the value is not of type Long.
     */
    override fun getLong(key: String): Long? {
        val value = map[key]
        return when {
            value == null -> null
            // Only an exact Long matches. A value put as an Int literal, for example 5, fails here
            // even though it would fit.
            value is Long -> value
            else -> throw ClassCastException("$key is not of type Long")
        }
    }

    /**
     * Retrieves a long value from the collection or returns a default value.
     *
     * @param key The key associated with the long value.
     * @param defaultValue The default value to return if the key is not found.
     * @return The long value associated with the key, or the default value.
     * @throws ClassCastException If the value is not of type Long.
     */
    override fun getLong(key: String, defaultValue: Long): Long {
        val value = map[key]
        return when {
            value == null -> defaultValue
            value is Long -> value
            else -> throw ClassCastException("$key is not of type Long")
        }
    }

    /**
     * Retrieves a double value from the collection.
     *
     * @param key The key associated with the double value.
     * @return The double value associated with the key, or null if not found.
     * @throws ClassCastException If the value is not of type Double.
     */
    override fun getDouble(key: String): Double? {
        val value = map[key]
        return when {
            value == null -> null
            // An Int or Float stored under this key is not promoted to Double and throws.
            value is Double -> value
            else -> throw ClassCastException("$key is not of type Double")
        }
    }

    /**
     * Retrieves a double value from the collection or returns a default value.
     *
     * @param key The key associated with the double value.
     * @param defaultValue The default value to return if the key is not found.
     * @return The double value associated with the key, or the default value.
     * @throws ClassCastException If the value is not of type Double.
     */
    override fun getDouble(key: String, defaultValue: Double): Double {
        val value = map[key]
        return when {
            value == null -> defaultValue
            value is Double -> value
            else -> throw ClassCastException("$key is not of type Double")
        }
    }

    /**
     * Retrieves a string value from the collection.
     *
     * @param key The key associated with the string value.
     * @return The string value associated with the key, or null if not found.
     * @throws ClassCastException If the value is not of type String.
     */
    override fun getString(key: String): String? {
        val value = map[key]
        return when {
            value == null -> null
            value is String -> value
            else -> throw ClassCastException("$key is not of type String")
        }
    }

    /**
     * Retrieves a string value from the collection or returns a default value.
     *
     * @param key The key associated with the string value.
     * @param defaultValue The default value to return if the key is not found.
     * @return The string value associated with the key, or the default value.
     * @throws ClassCastException If the value is not of type String.
     */
    override fun getString(key: String, defaultValue: String): String {
        val value = map[key]
        return when {
            value == null -> defaultValue
            value is String -> value
            else -> throw ClassCastException("$key is not of type String")
        }
    }

    /**
     * Retrieves a boolean value from the collection.
     *
     * @param key The key associated with the boolean value.
     * @return The boolean value associated with the key, or null if not found.
     * @throws ClassCastException If the value is not of type Boolean.
     */
    override fun getBoolean(key: String): Boolean? {
        val value = map[key]
        return when {
            value == null -> null
            value is Boolean -> value
            else -> throw ClassCastException("$key is not of type Boolean")
        }
    }

    /**
     * Retrieves a boolean value from the collection or returns a default value.
     *
     * @param key The key associated with the boolean value.
     * @param defaultValue The default value to return if the key is not found.
     * @return The boolean value associated with the key, or the default value.
     * @throws ClassCastException If the value is not of type Boolean.
     */
    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        val value = map[key]
        return when {
            value == null -> defaultValue
            value is Boolean -> value
            else -> throw ClassCastException("$key is not of type Boolean")
        }
    }

    /**
     * Retrieves a JSONObject from the collection.
     *
     * @param key The key associated with the JSONObject.
     * @return The JSONObject associated with the key, or null if not found.
     * @throws ClassCastException If the value is not of type JSONObject.
     */
    override fun getJSONObject(key: String): JSONObject? {
        val value = map[key]
        return when {
            value == null -> null
            value is JSONObject -> value
            else -> throw ClassCastException("$key is not of type JSONObject")
        }
    }

    /**
     * Retrieves a JSONObject from the collection or returns a default value.
     *
     * @param key The key associated with the JSONObject.
     * @param defaultValue The default value to return if the key is not found.
     * @return The JSONObject associated with the key, or the default value.
     * @throws ClassCastException If the value is not of type JSONObject.
     */
    override fun getJSONObject(
        key: String,
        defaultValue: JSONObject
    ): JSONObject {
        // The same rule as the other typed getters, written with a subject-bound when. Null means
        // absent and a wrong type throws.
        return when (val value = map[key]) {
            null -> defaultValue
            is JSONObject -> value
            else -> throw ClassCastException("$key is not of type JSONObject")
        }
    }

    /**
     * Retrieves a map of all data in the collection.
     *
     * @return A map containing all data in the collection.
     */
    override fun getAll(): Map<String, Any> {
        // Returns the live backing map, not a copy, so a caller that casts it to MutableMap can
        // change this collection. equals() on another DataMapImpl reads the same reference.
        return map
    }

    /**
     * Returns a string representation of the [DataMapImpl] instance.
     *
     * @return A string representation of the [DataMapImpl] instance.
     */
    override fun toString(): String {
        // Delegates to the map, so the output lists every stored value as it is.
        return map.toString()
    }

    /**
     * Compares the [DataMapImpl] instance with another object for equality.
     *
     * @param other The other object to compare.
     * @return `true` if the objects are equal, `false` otherwise.
     */
    override fun equals(other: Any?): Boolean {
        // Equality accepts any Data, not only DataMapImpl, and compares contents through getAll().
        // hashCode is not overridden, so two equal instances can still hash differently in a
        // HashSet or as map keys.
        if (other !is Data) {
            return false
        }
        return this.map == other.getAll()
    }
}
