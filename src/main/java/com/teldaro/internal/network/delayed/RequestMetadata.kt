package com.teldaro.internal.network.delayed

import com.squareup.moshi.JsonClass

/**
 * What a request needs besides its body, kept with a queued item so a worker can send it even
 * when TeldaRo is not configured (after a restart): the API key, the visitor and when the item
 * was made.
 */
@JsonClass(generateAdapter = true)
data class RequestMetadata(val apiKey: String, val vid: String?, val createdAt: Long)
