package com.teldaro.internal.network.requests

import com.squareup.moshi.JsonClass

/**
 * The body of POST events: a batch of events.
 */
@JsonClass(generateAdapter = true)
data class DelayedEvents(val events: List<Event>)
