package com.moengage.core.internal.model.analytics

/**
 * Where the user came from (utm parameters) for a session.
 */
data class TrafficSource(
    val source: String?,
    val medium: String?,
    val campaignName: String?,
    val campaignId: String?,
    val content: String?,
    val term: String?,
    val extras: Map<String, String> = emptyMap()
)

/**
 * source may be null, and equality compares the sources field by field.
 */
data class UserSession(val source: TrafficSource?)
