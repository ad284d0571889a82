package com.moengage.core

/**
 * Attributes of a tracked event, added one by one; a later value for a name replaces the earlier.
 */
class Properties {

    /**
     * This is a linked map, so attributes keep their first-added order, and a replaced value keeps
     * its place.
     */
    val attributes: MutableMap<String, Any?> = linkedMapOf()

    fun addAttribute(attributeName: String, attributeValue: Any?): Properties {
        attributes[attributeName] = attributeValue
        return this
    }

    override fun toString(): String = "Properties(attributes=$attributes)"
}
